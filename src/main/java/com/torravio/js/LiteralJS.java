package com.torravio.js;

import com.torravio.util.Editable;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class LiteralJS implements Serializable
{
    private static final long serialVersionUID=1L;
    
    @Editable(hints="javascript")
    private String valor="";
    
    public LiteralJS()
    {
    }

    public LiteralJS(String valor)
    {
        super();
        this.valor=valor;
    }

    /**
     * Devuelve el código JS que genera el objeto
     */
    public String toJS()
    {
        return valor;
    }

    /**
     * @return El código Javascript formateado
     */
    public String getValor()
    {
        return valor;
    }

    /**
     * Asigna el código Javascript formateado
     * @param valor El código Javascript formateado
     */
    public void setValor(String valor)
    {
        this.valor=valor;
    }

    /**
     * Se considera iguales cuando su código JS es el mismo.
     */
    @Override
    @SuppressWarnings("all")
    public boolean equals(Object obj)
    {
        // Equality is by toJS(), compared null-safely. hashCode uses the same value, so equal
        // objects hash alike.
        return obj!=null && obj instanceof LiteralJS && StringUtils.equals(toJS(), ((LiteralJS)obj).toJS());
    }

    @Override
    public int hashCode()
    {
        // valor must not be null here, unlike in equals.
        return toJS().hashCode();
    }
}
