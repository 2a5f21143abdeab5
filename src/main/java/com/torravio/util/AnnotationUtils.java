package com.torravio.util;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Lectura de anotaciones de propiedades
 */
public final class AnnotationUtils
{
    private AnnotationUtils()
    {

    }

    /**
     * Devuelve la anotación de una propiedad, en su getter o en su campo. Si la
     * propiedad no la tiene devuelve una anotación con los valores por defecto.
     * 
     * @param objeto la clase o un objeto de la clase
     * @param propiedad nombre de la propiedad
     * @param tipo tipo de la anotación
     */
    public static <A extends Annotation> A getAnnotation(Object objeto, String propiedad, Class<A> tipo)
    {
        Class<?> clase = objeto instanceof Class ? (Class<?>) objeto : objeto.getClass();
        A anotacion = null;
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(clase))
        {
            if (pd.getName().equals(propiedad) && pd.getReadMethod() != null)
            {
                anotacion = pd.getReadMethod().getAnnotation(tipo);
            }
        }
        if (anotacion == null)
        {
            try
            {
                anotacion = Servicios.getField(clase, propiedad).getAnnotation(tipo);
            }
            catch (NoSuchFieldException e)
            {
                // La propiedad no tiene campo
            }
        }
        return anotacion != null ? anotacion : porDefecto(tipo);
    }

    /**
     * Crea una anotación que responde a cada elemento con su valor por defecto
     */
    private static <A extends Annotation> A porDefecto(Class<A> tipo)
    {
        return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo },
                new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        return method.getDefaultValue();
                    }
                }));
    }
}
