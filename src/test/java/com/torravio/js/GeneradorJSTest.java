/*
 * Checks GeneradorJS in both directions. Java values and classes are turned into JS text and
 * compared character for character, and JS object literals are read back into a Persona or its
 * subclass. The fixtures from the prueba package and two nested types supply constants, enums,
 * collections and annotated properties. Their expected strings fix property order, quoting,
 * default values and which properties are left out. Each test builds its own inputs, so no state
 * passes between tests.
 */
package com.torravio.js;

import static org.junit.Assert.assertEquals;

import com.torravio.js.prueba.Color;
import com.torravio.js.prueba.Empleado;
import com.torravio.js.prueba.Lista;
import com.torravio.js.prueba.Persona;
import com.torravio.js.prueba.Talla;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class GeneradorJSTest
{
    /**
     * Interface whose only member is a constant; the expected class JS has no instance properties
     * and puts UNO:1 among the static values.
     */
    public interface Constantes
    {
        int UNO = 1;
    }

    /**
     * Public field with no getter and no no-argument constructor; the expected class JS lists x
     * with value null.
     */
    public static class Punto
    {
        public int x;

        public Punto(int x)
        {
            this.x = x;
        }
    }

    private static Persona persona()
    {
        Persona persona = new Persona();
        persona.setId(7);
        persona.setNombre("Ana");
        persona.setEdad(30);
        persona.setClave("x");
        // Persona has no setter for etiquetas, so the list is changed through its getter.
        persona.getEtiquetas().add("t");
        return persona;
    }

    @Test
    public void testToJS()
    {
        // LinkedHashMap keeps insertion order, so the $H({...}) text is stable; the key b' checks
        // that quotes in keys are escaped as well as in values.
        Map<String, Object> mapa = new LinkedHashMap<String, Object>();
        mapa.put("a", 1);
        mapa.put("b'", "x'y");
        // One value of each kind: a Date becomes its milliseconds (new Date(5) gives 5), a plain
        // enum its qualified name, and a LiteralJS its raw text. Lista, with get(i) = i + 1 and
        // size 2, renders as [1,2] like any other list.
        Object[] valores = { null, "it's", new Date(5), 2.5, true, Color.VERDE, new LiteralJS("f()"),
                new String[] { "a" }, new int[] { 3 }, Arrays.asList(1, 2), new Lista(), mapa };
        assertEquals("[null,'it\\'s',5,2.5,true,Color.VERDE,f(),['a'],[3],[1,2],[1,2],$H({'a':1,'b\\'':'x\\'y'})]",
                GeneradorJS.toJS(valores));
        // Expected order is etiquetas, id, edad, nombre; clave, color, talla, notas and apodo do
        // not appear in the object text.
        assertEquals("new Persona({etiquetas:['t'],id:7,edad:30,nombre:'Ana'})", GeneradorJS.toJS(persona()));
    }

    @Test
    public void testToJSSoloPropiedadesMarcadas()
    {
        // With true, edad drops out, while etiquetas (getter marked @JS), id and nombre (field
        // marked @Editable) remain.
        assertEquals("new Persona({etiquetas:['t'],id:7,nombre:'Ana'})", GeneradorJS.toJS(persona(), true));
    }

    @Test
    public void testClassToJS()
    {
        // Prototype values are the defaults of a new Persona, such as color ROJO, nombre 'n' and
        // an empty $H for notas; the static MAXIMO goes into Object.extend and clave is absent.
        assertEquals("var Persona=Class.create({initialize:copyConstructor,color:Color.ROJO,talla:null,etiquetas:[],"
                + "notas:$H({}),id:null,edad:0,nombre:'n',apodo:'p'});"
                + "Object.extend(Persona, {className:'com.torravio.js.prueba.Persona',"
                + "simpleClassName:'Persona',MAXIMO:3});", GeneradorJS.classToJS(Persona.class));
        // For a nested class the var name and className keep the $ separator, while
        // simpleClassName is just Punto.
        assertEquals("var GeneradorJSTest$Punto=Class.create({initialize:copyConstructor,x:null});"
                + "Object.extend(GeneradorJSTest$Punto, {className:'com.torravio.js.GeneradorJSTest$Punto',"
                + "simpleClassName:'Punto'});", GeneradorJS.classToJS(Punto.class));
        assertEquals("var GeneradorJSTest$Constantes=Class.create({initialize:copyConstructor});"
                + "Object.extend(GeneradorJSTest$Constantes, {className:'com.torravio.js.GeneradorJSTest$Constantes',"
                + "simpleClassName:'Constantes',UNO:1});", GeneradorJS.classToJS(Constantes.class));
    }

    @Test
    public void testClassToJSConSuperClaseYArchivoJS()
    {
        // A subclass passes Persona to Class.create and lists only nombre 'e', set by its
        // constructor, and its own sueldo; then comes a line defining Empleado.prototype.saludar.
        assertEquals("var Empleado=Class.create(Persona,{nombre:'e',sueldo:1.5});"
                + "Object.extend(Empleado, {className:'com.torravio.js.prueba.Empleado',"
                + "simpleClassName:'Empleado'});\nEmpleado.prototype.saludar=function(){};\n",
                GeneradorJS.classToJS(Empleado.class));
    }

    @Test
    public void testClassToJSEnums()
    {
        // A plain enum maps each constant to its ordinal; a JSStringEnum maps each constant to its
        // toString text.
        assertEquals("var Color={ROJO:0,VERDE:1};", GeneradorJS.classToJS(Color.class));
        assertEquals("var Talla={CHICA:'s',GRANDE:'l'};", GeneradorJS.classToJS(Talla.class));
    }

    @Test
    public void testClassToSimpleJS()
    {
        // The simple form keeps only the constructor and the two names, with no properties or
        // constants.
        assertEquals("var Persona=Class.create({initialize:copyConstructor});"
                + "Object.extend(Persona, {className:'com.torravio.js.prueba.Persona',simpleClassName:'Persona'});",
                GeneradorJS.classToSimpleJS(Persona.class));
    }

    @Test
    public void testToJava()
    {
        // color:1 is read as an ordinal (VERDE), talla:'l' is matched against toString (GRANDE),
        // and notas values become Integer.
        Persona persona = GeneradorJS.toJava("{id:5,nombre:'Eva',clave:'x',etiquetas:['a','b'],notas:{m:9},"
                + "color:1,talla:'l'}", Persona.class);
        assertEquals(Integer.valueOf(5), persona.getId());
        assertEquals("Eva", persona.getNombre());
        // clave stays null even though the literal gives 'x', because the field is marked ignore.
        assertEquals(null, persona.getClave());
        assertEquals(Arrays.asList("a", "b"), persona.getEtiquetas());
        assertEquals(Integer.valueOf(9), persona.getNotas().get("m"));
        assertEquals(Color.VERDE, persona.getColor());
        assertEquals(Talla.GRANDE, persona.getTalla());
    }

    @Test
    public void testToJavaConClassNameYEnumPorNombre()
    {
        // The className key makes the result an Empleado; sueldo:2 becomes the Double 2.0 and
        // color:'VERDE' is resolved by name.
        Persona persona = GeneradorJS.toJava("{className:'com.torravio.js.prueba.Empleado',sueldo:2,color:'VERDE'}",
                Persona.class);
        assertEquals(2.0, ((Empleado) persona).getSueldo(), 0);
        assertEquals(Color.VERDE, persona.getColor());
    }

    @Test(expected = Error.class)
    public void testToJavaJSStringEnumDesconocido()
    {
        // 'xl' matches neither 's' nor 'l', and an Error is expected.
        GeneradorJS.toJava("{talla:'xl'}", Persona.class);
    }

    @Test(expected = InvalidParameterException.class)
    public void testToJavaValorNoConvertible()
    {
        // A nested array cannot become a String element of etiquetas, so InvalidParameterException
        // is expected.
        GeneradorJS.toJava("{etiquetas:[['a']]}", Persona.class);
    }

    @Test
    public void testGetJSClassName()
    {
        // Numbers map to Number, lists to Enumerable, maps to Hash, and other classes to their
        // simple name.
        assertEquals("Number", GeneradorJS.getJSClassName(Integer.class));
        assertEquals("Enumerable", GeneradorJS.getJSClassName(Arrays.asList().getClass()));
        assertEquals("Hash", GeneradorJS.getJSClassName(HashMap.class));
        assertEquals("Persona", GeneradorJS.getJSClassName(Persona.class));
    }
}
