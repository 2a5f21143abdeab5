/*
 * Checks that JSParser splits a script into top-level statements and reformats each one. Each
 * named function becomes a NamedJSFunction with its name, body and parameters, whether it is
 * declared, assigned or held by a var; every other statement stays a LiteralJS.
 */
package com.torravio.js;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JSParserTest
{
    @Test
    public void testParse()
    {
        String js = "var x=1;\nfunction f(a,b){return a+b;}\nx++;\nns.g=function(){alert('hola');};\n"
                + "var h=function(c){if(c){x--;}};";
        assertEquals(Arrays.asList(new LiteralJS("var x = 1;"), new NamedJSFunction("f", "return a + b;", "a", "b"),
                new LiteralJS("x++;"), new NamedJSFunction("ns.g", "alert('hola');"),
                new NamedJSFunction("h", "if(c) {\n  x--;\n}", "c")), new ArrayList<LiteralJS>(JSParser.parse(js)));
    }

    @Test
    public void testParseNoParseable()
    {
        // Text that cannot be parsed comes back whole as a single LiteralJS.
        assertEquals(Arrays.asList(new LiteralJS("function f(){")),
                new ArrayList<LiteralJS>(JSParser.parse("function f(){")));
    }

    @Test(expected = Error.class)
    public void testParseFuncionConOtraVariable()
    {
        // A var that declares a function together with another variable is expected to throw an
        // Error.
        JSParser.parse("var a=1, f=function(){};");
    }
}
