package com.torravio.util;

import java.util.AbstractList;

/**
 * Lista acotada que los programas que usan la librería implementan. Se
 * transforma a JS como un array.
 */
public abstract class AbstractBoundedList<E> extends AbstractList<E>
{
}
