package com.torravio.js;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Esta clase formatea archivos y Strings que contienen código JavaCript.
 * Se puede utilizar para corregir archivos JavaScript o hasta código JS
 * incrustado en HTML, como los scripts OnClicks de un DataGrid o LookUp.
 * Agrega tabulaciones, espacios entre operadores para facilitar su lectura
 * y limpia los codigos embebidos entre comillas.
 */
public class JavascriptFormater
{
    // Regex genéricos
    /** Busca una variable alfanumérica [.alfanumérico] */
    private static final String REGEX_1_VAR="(\\w[\\w\\d\\.]*)";
    /** Busca un espacio o tabulación */
    private static final String REGEX_0_ESPACIOS="\\s*";
    /** Busca una llave que cierra */
    private static final String REGEX_1_LLAVE_CERRAR="(\\}?)\\s*";
    /** Busca una llave que abre */
    private static final String REGEX_1_LLAVE_ABRIR="\\s*(\\{?)";
    /** Busca una expresión (de un if, for, ...) */
    private static final String REGEX_0_EXP="\\s*\\(";
    private static final String REGEX_1_EXP="\\s*\\(([^\\)]*)\\)";
    
    // Regex complejos
    private static final String REGEX_4_FOR=
    	"for"+REGEX_0_EXP+"\\s*([^;]*)\\s*;\\s*([^;]*)\\s*;\\s*([^\\)]*)\\s*\\)"+REGEX_1_LLAVE_ABRIR;
    private static final String REGEX_0_IF          ="\\s*if\\s*\\(";
    private static final String REGEX_1_ELSE_IF     ="\\s*(\\}?)\\s*else\\s+\\s*if\\s*\\(";
    private static final String REGEX_2_ELSE        ="\\s*(\\}?)\\s*else\\s*\\s*(\\{?)";
    private static final String REGEX_1_DO          ="\\s*do \\s*\\s*(\\{?)";
    private static final String REGEX_2_WHILE_1     ="\\s*(\\}?)\\s*while"+REGEX_1_EXP+";";
    private static final String REGEX_0_WHILE_2     ="\\s*while\\s*\\(";
    private static final String REGEX_0_SWITCH      ="\\s*switch\\s*\\(";
    private static final String REGEX_1_CASE        ="\\s*case\\s*([^:]+):\\s*";
    private static final String REGEX_0_DEFAULT     ="\\s*default\\s*:\\s*";
    private static final String REGEX_4_FUNCION     =
    	REGEX_0_ESPACIOS+"((\\w[\\w\\d\\.]*)\\s*=\\s*)?function"+REGEX_0_ESPACIOS+"\\(([^\\)]*)\\)"+REGEX_1_LLAVE_ABRIR;
    private static final String REGEX_0_COMENTARIO  ="\\s*/\\*";
    /** Busca un string o un comentario de bloque (grupo 1), o un comentario de línea (grupo 4) */
    private static final String REGEX_4_COMENTARIO_LINEA=
    	"(\"(\\\\.|[^\"\\\\\\n])*\"|'(\\\\.|[^'\\\\\\n])*'|/\\*(?s:.*?)\\*/)|//([^\\n]*)\\n";

    private String espacio=" ";	// Espacio entre operadores ( =, +, -, ...)
    private String contenido;	// Contenido a formatear
    private StringBuffer resultado;  // Buffer donde se coloca el resultado

    private int indentacion=0;				// cuantas tabulaciones hay antes del renglón
    private Stack<Boolean> stackLlaves=new Stack<Boolean>();	// stack para saber si tiene llaves abiertas
    private int indentacionUnaLinea=0;		// tabulaciones extra para saber cuantas llaves se abrieron en una linea
    private int indentacionUnaLineaAnterior=0;	// variable para recordar la indentacion de una linea anterior
    private boolean noLineaEnBlanco=false;

    private boolean unaLinea=false;		// Devuelve el código en una línea sin espacios entre operadores ni indentación
    private boolean eventos=false;	// Analiza el contenido entre comillas como código

    /**
     * Este método estático ejecuta el parser y devuelve en un String formateado.
     * @param contenido Archivo o código a formatear.
     */
    public static String format(String contenido)
    {
        return new JavascriptFormater(contenido, false, false).formatear();
    }

    /**
     * Este método permite elegir si se coloca todo el código en una solas línea.
     * @param contenido Archivo o código a formatear.
     * @param unaLinea Indicar si el código devuelto está en una sólo línea o multilínea.
     */
    public static String format(String contenido, boolean unaLinea)
    {
        return new JavascriptFormater(contenido, unaLinea, false).formatear();
    }

    /**
     * Este método permite estremar el formateo de un código para que se formateen también
     * los parámetros de los eventos.
     * @param contenido Archivo o código a formatear.
     * @param unaLinea Indicar si el código devuelto está en una sólo línea o multilínea.
     * @param eventos Indicar si se analiza el código entre comillas como código JS
     */
    public static String format(String contenido, boolean unaLinea, boolean eventos)
    {
        return new JavascriptFormater(contenido, unaLinea, eventos).formatear();
    }

    /**
     * Inicializa el formateador con el contenido para formatear.
     * @param contenido Archivo o código a formatear.
     * @param unaLinea Indicar si el código devuelto está en una sólo línea o multilínea.
     * @param eventos Indicar si se analiza el código entre comillas como código JS
     */
    public JavascriptFormater(String contenido, boolean unaLinea, boolean eventos)
    {
        this.unaLinea=unaLinea;
        this.eventos=eventos;
        // Null or empty input becomes "", so formatear returns "".
        this.contenido=StringUtils.defaultIfEmpty(contenido, "");
        // One-line mode drops operator spacing. getTab keys off this value, so indentation
        // disappears too.
        this.espacio=(unaLinea?"":" ");
    }

    /**
     * Inicializa el formateador con el contenido para formatear.
     * @param contenido Archivo o código a formatear.
     * @param unaLinea Indicar si el código devuelto está en una sólo línea o multilínea.
     * @param eventos Indicar si se analiza el código entre comillas como código JS
     */
    public JavascriptFormater(StringBuffer contenido, boolean unaLinea, boolean eventos)
    {
        this(contenido.toString(), unaLinea, eventos);
    }

    /**
     * Devuelve el Javascript formateado adecuadamente.
     */
    public String formatear()
    {
        resultado=new StringBuffer();
        if(eventos)
        {
        	// Formatear scripts asociados a eventos (entre comillas)
            String todoElContenido=contenido;
            while(todoElContenido.length()>0)
            {
            	// Buscamos una comilla
                int posI=todoElContenido.indexOf("\"");
                if(posI==-1)
                    break;

                // Buscamos la comilla que cierra para encontrar el código entre ellas
                int posF=buscarComillaQueCierra(todoElContenido, posI, true);

                // Hallado el código, lo escribimos, escribia antes de la comilla que abre y
                // la comilla misma
                resultado.append(todoElContenido.substring(0, posI+1).replaceAll(" ", ""));
                resultado.append(unaLinea?"":"\n");
                indentacion++;

                // Analizamos el contenido entre comillas dobles como JS
                contenido=todoElContenido.substring(posI+1, posF).trim();
                this.formatearJS();
                indentacion--;

                // Escribe la comillas de cierre
                resultado.append("\"");
                resultado.append(unaLinea?" ":"\n");

                // Buscamos siguiente bloque
                if(posF<todoElContenido.length())
                    todoElContenido=todoElContenido.substring(posF+1).trim();
                else
                	todoElContenido="";
            }
        }
        else
	        // Formateo normal sin analizar eventos
            this.formatearJS();

        // Devolvemos el JS formateado
        return resultado.toString().trim();
    }

    private void formatearJS()
    {
        int pos=0;

        contenido=contenido.replaceAll("\\t+", " ");
        // Line comments become block comments before newlines are collapsed by the next step.
        // Otherwise a "//" would swallow the rest of the code once it sits on one line. Strings
        // and block comments match first, so a "//" inside them is left alone. quoteReplacement
        // keeps any "$" or "\" in the text literal. Only a "//" comment followed by a newline is
        // rewritten.
        contenido=Pattern.compile(REGEX_4_COMENTARIO_LINEA).matcher(contenido)
                .replaceAll(m -> Matcher.quoteReplacement(m.group(1)!=null?m.group(1):"/*"+m.group(4)+"*/"));
        contenido=contenido.replaceAll("\\s*\\n\\s*", " ");

        // Set so the first construct gets no leading blank line. abrirLlave and case labels set it
        // again, and only a plain statement clears it.
        noLineaEnBlanco=true;
        while(contenido.length()>0)
        {
            contenido=contenido.trim();

            if(contenido.matches(REGEX_4_FOR+".*"))
            {
                resultado.append(unaLinea||noLineaEnBlanco?"":"\n");
                pos=this.formatearFor();
            }
            else if(contenido.matches(REGEX_0_IF+".*"))
            {
                resultado.append(unaLinea||noLineaEnBlanco?"":"\n");
                pos=this.formatearIf();
            }
            else if(contenido.matches(REGEX_1_ELSE_IF+".*"))
                pos=this.formatearElseIf();
            else if(contenido.matches(REGEX_2_ELSE+".*"))
                pos=this.formatearElse();
            else if(contenido.matches(REGEX_1_DO+".*"))
            {
                resultado.append(unaLinea||noLineaEnBlanco?"":"\n");
                pos=this.formatearDo();
            }
            else if(contenido.matches(REGEX_2_WHILE_1+".*"))
                pos=this.formatearWhile1();
            else if(contenido.matches(REGEX_0_WHILE_2+".*"))
            {
                resultado.append(unaLinea||noLineaEnBlanco?"":"\n");
                pos=this.formatearWhile2();
            }
            else if(contenido.matches(REGEX_0_SWITCH+".*"))
                pos=this.formatearSwitch();
            else if(contenido.matches(REGEX_1_CASE+".*"))
                pos=this.formatearCase();
            else if(contenido.matches(REGEX_0_DEFAULT+".*"))
                pos=this.formatearDefault();
            else if(contenido.matches("\\s*\\}.*"))
                pos=this.formatearLlaveCerrar();
            else if(contenido.matches(REGEX_0_COMENTARIO+".*"))
                pos=this.formatearComentarios();
            else if(contenido.matches(REGEX_4_FUNCION+".*"))
            {
                resultado.append(unaLinea||noLineaEnBlanco?"":"\n");
                pos=this.formatearFuncion();
            }
            else
            {
                resultado.append(this.indentar());
                pos=this.formatearInstruccion();
                // A plain statement ends every pending braceless body, so the extra level drops to
                // 0. The saved value is one less, so a following else can restore it. For "if(a)
                // if(b) x; else y;" the count is 2 at "x;" and is saved as 1. cerrarLlave(false)
                // then gives the else the indentation of "if(b)".
                indentacionUnaLineaAnterior=indentacionUnaLinea-1;
                indentacionUnaLinea=0;
            }

            resultado.append(unaLinea?"":"\n");
            // Each handler returns the index just past what it consumed. A negative or
            // out-of-range index means the rest was consumed.
            if(pos<0 || pos>=contenido.length())
                break;
            contenido=contenido.substring(pos);
        }
    }

    private int formatearFor()
    {
        Matcher m=Pattern.compile(REGEX_4_FOR).matcher(contenido);
        m.find();
        resultado.append(this.indentar()).append("for(");
        this.formatearInstruccionSimple(m.group(1));
        resultado.append(";").append(espacio);
        this.formatearInstruccionSimple(m.group(2));
        resultado.append(";").append(espacio);
        this.formatearInstruccionSimple(m.group(3));
        resultado.append(")");
        this.abrirLlave(m.group(4).equals("{"));
        return m.end();
    }

    private int formatearBase(String nombre, boolean cerrar, boolean abrir)
    {
    	int base=contenido.indexOf("(")+1;
        // Worked example: for "if(a) x;" base is 3 and buscarPareja on "(a) x;" returns 2. pos
        // becomes 2-1+3+1 = 5, the index just after ")", and the condition passed on is
        // substring(3, 4) = "a".
        int pos=buscarPareja(contenido.substring(base-1), "(", ")")-1;
        pos=(pos==-1?contenido.length():pos+base+1);

        if(cerrar)
        {
            if(contenido.substring(0, 1).matches("}"))
                cerrarLlave(true);
            else
                cerrarLlave(false);
        }
        else
            resultado.append(indentar());

        resultado.append(nombre).append("(");
        formatearInstruccionSimple(contenido.substring(base, pos-1));
        resultado.append(")");

        if(abrir)
        {
            // A "{" after the condition is consumed here, so the main loop does not treat it as a
            // statement.
            if(contenido.substring(pos).matches("\\s*\\{.*"))
            {
                pos+=contenido.substring(pos).indexOf("{")+1;
                abrirLlave(true);
            }
            else
                abrirLlave(false);
        }
        return pos;
    }

    private int formatearIf()
    {
        return formatearBase("if", false, true);
    }

    private int formatearElseIf()
    {
        return formatearBase("else if", true, true);
    }

    private int formatearElse()
    {
        Matcher m=Pattern.compile(REGEX_2_ELSE).matcher(contenido);
        m.find();
        cerrarLlave(m.group(1).equals("}"));
        // In one-line mode a braceless else needs a space so it does not join the next word;
        // formatearDo does the same.
        resultado.append("else").append(unaLinea && !m.group(2).equals("{")?" ":"");
        abrirLlave(m.group(2).equals("{"));
        this.finIndentarUnaLinea();
        return m.end();
    }

    private int formatearDo()
    {
        Matcher m=Pattern.compile(REGEX_1_DO).matcher(contenido);
        m.find();
        resultado.append(indentar()).append("do").append(unaLinea && !m.group(1).equals("{")?" ":"");
        abrirLlave(m.group(1).equals("{"));
        return m.end();
    }

    private int formatearWhile1()
    {
        int pos=formatearBase("while", true, false);
        finIndentarUnaLinea();
        resultado.append(";");
        // REGEX_2_WHILE_1 requires ";" right after ")", so adding 1 skips it.
        return pos+1;
    }

    private int formatearWhile2()
    {
        int pos=formatearBase("while", false, true);
        finIndentarUnaLinea();
        return pos;
    }

    private int formatearSwitch()
    {
        int pos=formatearBase("switch", false, true);
        finIndentarUnaLinea();
        // A TRUE marker and a second level go on top of the FALSE entry pushed by the switch's own
        // "{". Case labels are drawn one level back, so labels sit inside the switch and their
        // statements one level further. formatearLlaveCerrar removes both levels when TRUE is on
        // top.
        stackLlaves.push(Boolean.TRUE);
        indentacion++;
        return pos;
    }

    private int formatearCase()
    {
        Matcher m=Pattern.compile(REGEX_1_CASE).matcher(contenido);
        m.find();
        indentacion--;
        resultado.append(indentar()).append("case ").append(m.group(1)).append(":");
        indentacion++;
        noLineaEnBlanco=true;
        return m.end();
    }

    private int formatearDefault()
    {
        Matcher m=Pattern.compile(REGEX_0_DEFAULT).matcher(contenido);
        m.find();
        indentacion--;
        resultado.append(indentar()).append("default:");
        indentacion++;
        return m.end();
    }

    private int formatearComentarios()
    {
        int pos=contenido.indexOf("*/", 2);
        pos=(pos==-1?contenido.length():pos+2);
        resultado.append(contenido.substring(0, pos));
        return pos;
    }

    private int formatearFuncion()
    {
        Matcher m=Pattern.compile(REGEX_4_FUNCION).matcher(contenido);
        m.find();
        resultado.append(indentar());
        // REGEX_4_FUNCION only matches "function(" optionally preceded by "name =", so "function
        // f()" is not handled here.
        if(m.group(1)!=null && !m.group(1).equals(""))
            resultado.append(m.group(2)).append(espacio).append("=").append(espacio);
        resultado.append("function(");
        this.formatearInstruccionSimple(m.group(3));
        resultado.append(")");
        this.abrirLlave(m.group(4).equals("{"));
        return m.end();
    }

    // Divide la línea en instrucciones hasta encontrar un ;
    private int formatearInstruccion()
    {
        // Buscamos el primer punto y coma, pero ignoramos los que se encuentran
        // entre comillas, ya sean simples o dobles
        int pos=0;
        int comillaSimple,comillaDoble, puntoYComa;
        while(true)
        {
            comillaSimple=contenido.indexOf("'", pos);
            comillaDoble=contenido.indexOf("\"", pos);
            puntoYComa=contenido.indexOf(";", pos);

            // Quotes before the next ";" are jumped over up to their closing quote, so a ";"
            // inside a literal does not end the statement. "a='x;y';b=1;" yields "a='x;y';" with
            // pos 8. With no ";" left, the whole rest is one statement.
            if(comillaSimple>-1 && comillaSimple<puntoYComa && (comillaDoble==-1 || comillaSimple<comillaDoble))
                pos=buscarComillaQueCierra(contenido, comillaSimple, false)+1;
            else if(comillaDoble>-1 && comillaDoble<puntoYComa)
                pos=buscarComillaQueCierra(contenido, comillaDoble, true)+1;
            else
                break;
        }

        // Después de encontrar el punto y coma devolvemos hasta ahí
        pos=puntoYComa+1;
        if(puntoYComa==-1)
            pos=contenido.length();
        formatearInstruccionSimple(contenido.substring(0, pos));
        noLineaEnBlanco=false;
        return pos;
    }

    private void formatearInstruccionSimple(String instruccion)
    {
        int comillaSimple = instruccion.indexOf("'");
        int comillaDoble = instruccion.indexOf("\"");

        // Literals are copied verbatim and only the code between them goes through
        // formatearSegmento. The recursion goes one level deeper per literal.
        if(comillaSimple>-1 && (comillaDoble==-1 || comillaSimple<comillaDoble))
        {
            int posFin=buscarComillaQueCierra(instruccion, comillaSimple, false)+1;
            resultado.append(this.formatearSegmento(instruccion.substring(0, comillaSimple)));
            resultado.append(instruccion.substring(comillaSimple, posFin));
            formatearInstruccionSimple(instruccion.substring(posFin));
        }
        else if(comillaDoble>-1)
        {
            int posFin=buscarComillaQueCierra(instruccion, comillaDoble, true)+1;
            resultado.append(this.formatearSegmento(instruccion.substring(0, comillaDoble)));
            resultado.append(instruccion.substring(comillaDoble, posFin));
            formatearInstruccionSimple(instruccion.substring(posFin));
        }
        else
            resultado.append(this.formatearSegmento(instruccion));
    }

    private String formatearSegmento(String contenido)
    {
        contenido=contenido.trim();
        contenido=contenido.replaceAll("  "," ");
        // Drops the space before the "(" of a call preceded by a non-word character: " foo (1)"
        // becomes " foo(1)".
        contenido=contenido.replaceAll("(\\W\\w+)"+REGEX_0_ESPACIOS+"\\(", "$1(");
        contenido=contenido.replaceAll("\\s*,\\s*", ","+espacio);
        // Longer operators are listed first so "===", ">>>=" or "++" are not split. The padding
        // this adds around "++" and "--" is removed by the next line, so "i++" stays "i++".
        contenido=contenido.replaceAll("\\s*((\\+\\+)|(\\-\\-)|([!\\=]==)|(>>>?=?)|(<<=?)|([!\\+\\-\\*/%<>\\=]=)|([\\+\\-\\*/%<>\\=]))\\s*", espacio+"$1"+espacio);
        contenido=contenido.replaceAll("\\s*((\\+\\+)|(\\-\\-))\\s*", "$1");
        contenido=contenido.replaceAll("\\s*((\\|\\|)|(\\&\\&))\\s*", espacio+"$1"+espacio);
        // Puts a space after ")" unless it is followed by ";", ",", ".", ":", ")" or a single
        // quote: "(a)b" becomes "(a) b".
        contenido=contenido.replaceAll("\\)\\s*([^';,\\.:\\)])", "\\)"+espacio+"$1");
        return contenido;
    }

    private int formatearLlaveCerrar()
    {
        indentacion--;
        // When the top is a switch's TRUE marker, its extra level goes too, and then the entry of
        // the brace itself is popped. With an empty stack nothing is popped.
        if(stackLlaves.size()>0 && stackLlaves.peek().equals(Boolean.TRUE))
        {
            stackLlaves.pop();
            indentacion--;
        }

        if(stackLlaves.size()>0)
            stackLlaves.pop();

        int pos=1;
        // "};" is kept together, as after a function expression, and pos moves past the ";".
        if(contenido.matches("\\}\\s*;.*"))
        {
            resultado.append(indentar()).append("};");
            pos=contenido.indexOf(";")+1;
        }
        else
            resultado.append(indentar()).append("}");
        return pos;
    }

    private StringBuffer indentar()
    {
    	StringBuffer indentado=new StringBuffer();
        for(int i=0; i<indentacion; i++)
            indentado.append(this.getTab());
        for(int i=0; i<indentacionUnaLinea; i++)
            indentado.append(this.getTab());
        // 999 is the value finIndentarUnaLinea sets. While it holds, exactly one extra tab is
        // added, until the next plain statement overwrites it.
        if(indentacionUnaLineaAnterior==999)
            indentado.append(this.getTab());
        return indentado;
    }

    private void finIndentarUnaLinea()
    {
        if(indentacionUnaLinea>0)
        {
            indentacionUnaLinea--;
            indentacionUnaLineaAnterior=999;
        }
    }

    private void abrirLlave(boolean conLlave)
    {
        noLineaEnBlanco=true;
        if(conLlave)
        {
            resultado.append(espacio).append("{");
            indentacion++;
            stackLlaves.push(Boolean.FALSE);
        }
        else
            indentacionUnaLinea++;
    }

    private void cerrarLlave(boolean conLlave)
    {
        if(conLlave)
        {
            indentacion--;
            resultado.append(indentar()).append("}").append(espacio);
            if(stackLlaves.size()>0)
                stackLlaves.pop();
        }
        else
        {
            indentacionUnaLinea=indentacionUnaLineaAnterior;
            resultado.append(indentar());
        }
    }

    private String getTab()
    {
        return (espacio.equals("")?"":"  ");
    }

    private int buscarPareja(String contenido, String apertura, String cierre)
    {
        // si aparece una comilla simple obviamos todo el contenido hasta ahí
        // lo mismo para s comillas dobles
        int abre=0;
        int cierra=0;
        int comillaSimple=0;
        int comillaDoble=0;

        while(true)
        {
            // The string starts with the opening symbol at 0, so both searches begin at 1. Each
            // further opening found before the current closing candidate moves the candidate to
            // the next closing symbol. Quoted text is jumped over in both searches. For "((a)b)"
            // the result is 5.
            abre++;
            comillaSimple=contenido.indexOf("'", abre);
            comillaDoble=contenido.indexOf("\"", abre);
            abre=contenido.indexOf(apertura, abre);

            if(comillaSimple!=-1 && comillaSimple<abre && (comillaDoble==-1 || comillaSimple<comillaDoble))
            {
                abre=buscarComillaQueCierra(contenido, comillaSimple, false);
                continue;
            }
            if(comillaDoble!=-1 && comillaDoble<abre)
            {
                abre=buscarComillaQueCierra(contenido, comillaDoble, true);
                continue;
            }

            while(true)
            {
                cierra++;
                comillaSimple=contenido.indexOf("'", cierra);
                comillaDoble=contenido.indexOf("\"", cierra);
                cierra=contenido.indexOf(cierre, cierra);

                if(comillaSimple!=-1 && comillaSimple<cierra && (comillaDoble==-1 || comillaSimple<comillaDoble))
                    cierra=buscarComillaQueCierra(contenido, comillaSimple, false);
                else if(comillaDoble!=-1 && comillaDoble<cierra)
                    cierra=buscarComillaQueCierra(contenido, comillaDoble, true);
                else
                    break;
            }

            // Si no hay otra apertura antes del cierre, este es la pareja
            if(abre>=cierra || abre==-1 || cierra==-1)
                return cierra;
        }
    }

    private int buscarComillaQueCierra(String contenido, int abre, boolean comillaDoble)
    {
        char c='\0';
        do
        {
            // A backslash makes the loop skip the next character, so an escaped quote does not
            // close the literal. In "a\"b" with the opening quote at 0, the result is 5, not 3.
            if(c=='\\')
                abre++;
            // With no closing quote the search stops at the last index, so callers that add 1 get
            // the string length and an unclosed literal runs to the end.
            if(abre>=contenido.length()-1)
                return abre;
            abre++;
            c=contenido.charAt(abre);
        }
        while(c!=(comillaDoble?'\"':'\''));
        return abre;
    }
}
