package com.torravio.js.prueba;

public class Empleado extends Persona
{
    private double sueldo = 1.5;

    public Empleado()
    {
        setNombre("e");
    }

    public double getSueldo()
    {
        return sueldo;
    }

    public void setSueldo(double sueldo)
    {
        this.sueldo = sueldo;
    }
}
