/*
 * Test bean covering the cases the tests exercise: a static constant, a public field, boxed and
 * primitive numbers, an @Editable and an ignored property, a list and a map with getters only, and
 * both kinds of enum. Its field initialisers are the defaults the expected class JS shows.
 */
package com.torravio.js.prueba;

import com.torravio.js.JS;
import com.torravio.util.Editable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Persona
{
    /**
     * Appears as a static value of the class, not as a property.
     */
    public static final int MAXIMO = 3;

    public String apodo = "p";

    private Integer id;

    /**
     * Marked on the field, not the getter; AnnotationUtils checks the getter first and then falls
     * back to the field.
     */
    @Editable
    private String nombre = "n";

    private int edad;

    /**
     * Left out of the generated JS and not filled when reading JS back.
     */
    @JS(ignore = true)
    private String clave;

    private List<String> etiquetas = new ArrayList<String>();

    private Map<String, Integer> notas = new LinkedHashMap<String, Integer>();

    private Color color = Color.ROJO;

    private Talla talla;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

    public int getEdad()
    {
        return edad;
    }

    public void setEdad(int edad)
    {
        this.edad = edad;
    }

    public String getClave()
    {
        return clave;
    }

    public void setClave(String clave)
    {
        this.clave = clave;
    }

    /**
     * Marked on the getter, so etiquetas is kept when only marked properties are written.
     */
    @JS
    public List<String> getEtiquetas()
    {
        return etiquetas;
    }

    public Map<String, Integer> getNotas()
    {
        return notas;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Talla getTalla()
    {
        return talla;
    }

    public void setTalla(Talla talla)
    {
        this.talla = talla;
    }
}
