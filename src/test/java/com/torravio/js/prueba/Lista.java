package com.torravio.js.prueba;

import com.torravio.util.AbstractBoundedList;

/**
 * Fixed list where get(i) gives i + 1 and size is 2, so it holds 1 and 2.
 */
public class Lista extends AbstractBoundedList<Integer>
{
    @Override
    public Integer get(int indice)
    {
        return indice + 1;
    }

    @Override
    public int size()
    {
        return 2;
    }
}
