/*
 * Plain enum that the tests read by ordinal or by name.
 */
package com.torravio.js.prueba;

public enum Color
{
    ROJO, VERDE
}
