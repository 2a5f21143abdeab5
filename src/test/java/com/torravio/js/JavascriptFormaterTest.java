/*
 * Compares JavascriptFormater output with exact expected text. The expected text has spaces around
 * operators and after commas, two-space indentation per block and else kept on the closing-brace
 * line, while strings containing ; are left as they are.
 */
package com.torravio.js;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavascriptFormaterTest
{
    private static final String CODIGO = "/* suma */ns.f=function(a,b){if(a>b){return a;}else if(a<b){return b;}"
            + "else{s='a;b';}};x=\"c;d\";";

    @Test
    public void testFormat()
    {
        assertEquals("/* suma */\n"
                + "ns.f = function(a, b) {\n"
                + "  if(a > b) {\n"
                + "    return a;\n"
                + "  } else if(a < b) {\n"
                + "    return b;\n"
                + "  } else {\n"
                + "    s = 'a;b';\n"
                + "  }\n"
                + "};\n"
                + "x = \"c;d\";", JavascriptFormater.format(CODIGO));
        // With the second argument true, the code comes back unchanged.
        assertEquals(CODIGO, JavascriptFormater.format(CODIGO, true));
        // A line comment becomes a block comment on its own line, and the quote inside it is not
        // read as a string. The // inside the string is not read as a comment, === and !== and >>
        // stay whole, and a brace-less if body is indented on the next line.
        assertEquals("if(a === b || a !== c)\n  u = 'http://x' + (d >> 1);\n/* it's*/\ny = 1;",
                JavascriptFormater.format("if(a===b||a!==c)u='http://x'+(d>>1);// it's\ny=1;"));
    }

    @Test
    public void testFormatBuclesYSwitch()
    {
        // Loops are followed by a blank line, do-while keeps while on the brace line, and case
        // labels are indented one level with their statements indented two.
        assertEquals("for(i = 0; i < n; i++)\n"
                + "  x();\n"
                + "\n"
                + "while(i > 0) {\n"
                + "  i--;\n"
                + "}\n"
                + "\n"
                + "do {\n"
                + "  i++;\n"
                + "} while(i < 3);\n"
                + "switch(a) {\n"
                + "  case 1:\n"
                + "    b = 1;\n"
                + "    break;\n"
                + "  default:\n"
                + "    b = 0;\n"
                + "}", JavascriptFormater.format("for(i=0;i<n;i++)x();while(i>0){i--;}do {i++;}while(i<3);"
                + "switch(a){case 1:b=1;break;default:b=0;}"));
    }

    @Test
    public void testFormatEventos()
    {
        // With the third argument true, each on-attribute goes on its own line, with its handler
        // body indented between the quotes.
        assertEquals("onclick=\"\n  if(a) {\n    b();\n  }\n\"\nonblur=\"\n  c = 1;\n\"",
                JavascriptFormater.format("onclick=\"if(a){b();}\" onblur=\"c=1;\"", false, true));
    }
}
