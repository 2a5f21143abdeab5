/*
 * Wraps a body as a JS function taking one parameter named event.
 */
package com.torravio.js;

public class EventFunction extends FuncionJS
{
    private static final long serialVersionUID = 1L;

    public EventFunction()
    {
        super();
    }

    public EventFunction(String valor)
    {
        super(valor, "event");
    }
}
