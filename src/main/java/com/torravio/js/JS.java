package com.torravio.js;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indica como debe transformarse a javascript la propiedad con la anotación
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JS
{
    /**
     * Cuando es true no se no se incluye una propiedad en el JS
     * 
     * @return
     */
    boolean ignore() default false;
}
