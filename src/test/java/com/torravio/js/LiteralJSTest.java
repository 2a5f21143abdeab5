/*
 * Checks the JS text of LiteralJS and its function types, and that equality compares that text, so
 * a FuncionJS equals a LiteralJS holding the same function.
 */
package com.torravio.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LiteralJSTest
{
    @Test
    public void testToJSYEquals()
    {
        assertEquals("x=1;", new LiteralJS("x=1;").toJS());
        assertEquals("function(a,b){return a+b;}", new FuncionJS("return a+b;", "a", "b").toJS());
        // EventFunction supplies the single parameter event.
        assertEquals("function(event){stop(event);}", new EventFunction("stop(event);").toJS());
        assertEquals("ns.f=function(){x();}", new NamedJSFunction("ns.f", "x();").toJS());
        assertEquals(new LiteralJS("function(){x();}"), new FuncionJS("x();"));
        assertFalse(new LiteralJS("x();").equals(new FuncionJS("x();")));
        // "Aa" and "BB" have the same String hashCode, so this checks that equals compares the
        // text and not just the hash.
        assertFalse(new LiteralJS("Aa").equals(new LiteralJS("BB")));
    }

    @Test(expected = Error.class)
    public void testNombreNoValido()
    {
        // A hyphen in the name is expected to raise an Error.
        new NamedJSFunction("ns-f", "x();");
    }
}
