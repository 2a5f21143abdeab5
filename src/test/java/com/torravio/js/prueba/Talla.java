/*
 * Enum whose toString returns a short code, such as 'l' for GRANDE, used in JS in place of the
 * constant name.
 */
package com.torravio.js.prueba;

import com.torravio.js.JSStringEnum;

public enum Talla implements JSStringEnum
{
    CHICA("s"), GRANDE("l");

    private final String valor;

    private Talla(String valor)
    {
        this.valor = valor;
    }

    @Override
    public String toString()
    {
        return valor;
    }
}
