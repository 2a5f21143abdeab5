package com.torravio.util;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Servicios de reflexión comunes
 */
public final class Servicios
{
    private Servicios()
    {

    }

    /**
     * @return true si la clase es un primitivo, String, Boolean, Character o
     *         un Number
     */
    public static boolean isSimpleType(Class<?> clase)
    {
        return clase.isPrimitive() || String.class.equals(clase) || Boolean.class.equals(clase)
                || Character.class.equals(clase) || Number.class.isAssignableFrom(clase);
    }

    /**
     * @return la clase del primer parámetro de un tipo genérico
     */
    public static Class<?> getGenericType(Type tipo)
    {
        return getGenericType(tipo, 0);
    }

    /**
     * @return la clase del parámetro número indice de un tipo genérico, u
     *         Object cuando no la hay
     */
    public static Class<?> getGenericType(Type tipo, int indice)
    {
        if (tipo instanceof ParameterizedType)
        {
            Type[] parametros = ((ParameterizedType) tipo).getActualTypeArguments();
            if (indice < parametros.length && parametros[indice] instanceof Class)
            {
                return (Class<?>) parametros[indice];
            }
        }
        return Object.class;
    }

    /**
     * Busca el campo declarado en la clase o en la superclase más cercana que
     * lo tenga
     * 
     * @throws NoSuchFieldException si ninguna lo tiene
     */
    public static Field getField(Class<?> clase, String nombre) throws NoSuchFieldException
    {
        for (Class<?> c = clase; c != null; c = c.getSuperclass())
        {
            try
            {
                return c.getDeclaredField(nombre);
            }
            catch (NoSuchFieldException e)
            {
                // Se busca en la superclase
            }
        }
        throw new NoSuchFieldException(nombre);
    }
}
