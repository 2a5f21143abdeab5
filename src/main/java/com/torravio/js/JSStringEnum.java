package com.torravio.js;

/**
 * Esta interface puede ser utilizada en combinación con {@link JSEnumConverter}
 * para indicar que el enum usará el método toString() como nombre del miembro
 * JS. Serializará el valor del enum como el literal String con el valor del
 * miembro.
 */
public interface JSStringEnum
{
}
