/*
 * Renders a JS function literal from a body held by LiteralJS and an editable collection of
 * parameter names.
 */
package com.torravio.js;

import com.torravio.util.Editable;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

/**
 * Se utiliza para especificar una función JS
 */
public class FuncionJS extends LiteralJS
{
    private static final long serialVersionUID = 1L;

    @Editable
    private Collection<String> parametros = new LinkedList<String>();

    public FuncionJS()
    {
        super();
    }

    public FuncionJS(String valor)
    {
        super(valor);
    }

    public FuncionJS(String valor, String... parametros)
    {
        // The varargs array is wrapped as a fixed-size list, so later adds or removes through
        // getParametros would throw.
        setParametros(Arrays.asList(parametros));
        setValor(valor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toJS()
    {
        // Parameters join with commas and no spaces, e.g. x and y with body return x give
        // function(x,y){return x}.
        return "function(" + StringUtils.join(this.parametros, ",") + "){" + getValor() + "}";
    }

    /**
     * @return the parametros
     */
    public final Collection<String> getParametros()
    {
        return this.parametros;
    }

    /**
     * @param parametros the parametros to set
     */
    public final void setParametros(Collection<String> parametros)
    {
        this.parametros = parametros;
    }
}
