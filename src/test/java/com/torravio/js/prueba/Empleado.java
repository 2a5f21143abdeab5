/*
 * Persona subclass used to test inheritance and choosing a class by className.
 */
package com.torravio.js.prueba;

public class Empleado extends Persona
{
    /**
     * Its 1.5 default appears in the generated class JS.
     */
    private Double sueldo = 1.5;

    public Empleado()
    {
        setNombre("e");
    }

    public Double getSueldo()
    {
        return sueldo;
    }

    public void setSueldo(Double sueldo)
    {
        this.sueldo = sueldo;
    }
}
