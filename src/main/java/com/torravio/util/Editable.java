package com.torravio.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marca una propiedad como editable, en su getter o en su campo
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Editable
{
    /**
     * Indicaciones sobre cómo se edita la propiedad, por ejemplo "javascript"
     * 
     * @return
     */
    String hints() default "";

    /**
     * Cuando es true la propiedad no se considera editable
     * 
     * @return
     */
    boolean ignore() default false;
}
