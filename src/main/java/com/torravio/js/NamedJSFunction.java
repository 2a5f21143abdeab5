package com.torravio.js;

/**
 * Esta clase define una función Javascript nombrada dentro de una librería. Se considera
 * el nombre válido para una función nombrada si corresponde a la RegEx "\\w[\\w\\d_\\.]*".
 */
public class NamedJSFunction extends FuncionJS
{
    /** Name of the function. It can be including the namespace name. */
    private String name="";
    
    /** Crea una función nombrada */
    public NamedJSFunction()
    {
    }
    
    /**
     * Crea una función nombrada a partir de su código JS.
     * @param name Nombre de la función.
     * @param valor Código de la función.
     * @param parametros Parámetros de la función.
     */
    public NamedJSFunction(String name, String valor, String... parametros)
    {
        super(valor, parametros);
        this.setName(name);
    }

    /**
     * Devuelve el nombre de la función
     */
    public String getName()
    {
        return name;
    }

    /**
     * Asigna el nombre de la función.
     */
    public final void setName(String name)
    {
        if(!name.matches("\\w[\\w\\d_\\.]*"))
            throw new Error("Nombre no válido: "+name);
        this.name=name;
    }

    /**
     * Devuelve el código JS que genera el objeto
     */
    @Override
    public String toJS()
    {
        return name+"="+super.toJS();
    }
}
