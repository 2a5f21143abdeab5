package com.torravio.js;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Block;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.Scope;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esta clase proporciona un método estáticos para parsear fuentes de JS y
 * obtener una colección de objetos dentro de la fuente JS
 */
public class JSParser
{
	private static final Logger log=LoggerFactory.getLogger(JSParser.class);

    /**
     * Este método analiza un string como JS y devuelve una colección de objetos
     * relacionados a librerías, según lo siguiente:
     * <ul>
     *  <li>Las funciones nombradas se devuelven como objetos {@link NamedJSFunction}</li>
     *  <li>El JS fuera de funciones nombradas se devuelve dentro de objetos {@link LiteralJS}</li>
     * </ul>
     * 
     * @param js Fuente de JS a analizar
     * @return Colección de objetos
     */
    public static Collection<LiteralJS> parse(String js)
    {
        Collection<LiteralJS> result=new LinkedList<LiteralJS>();
        Scope root;
        try
        {
            root=getRootNode(js);            
        }
        catch(EvaluatorException e)
        {
        	log.error("Error al parsear JS:\n"+js, e);
            result.add(new LiteralJS(js));
            return result;
        }

        StringBuilder code=new StringBuilder();
        nodos:
        for(AstNode node: root.getStatements())
        {
            if(node instanceof FunctionNode)
            {
                finalize(result, code);
                FunctionNode function=(FunctionNode)node;
                String name=function.getFunctionName().getIdentifier();
                createFunction(result, name, function);
                continue;
            }
            else if(node instanceof ExpressionStatement)
            {
                ExpressionStatement statement=(ExpressionStatement) node;
                if(statement.getExpression() instanceof Assignment)
                {
                    Assignment assignment=(Assignment)statement.getExpression();
                    if(assignment.getRight() instanceof FunctionNode)
                    {
                        finalize(result, code);
                        FunctionNode function=(FunctionNode)assignment.getRight();
                        String name=assignment.getLeft().toSource();
                        createFunction(result, name, function);
                        continue;
                    }
                }
            }
            else if(node instanceof VariableDeclaration)
            {
                VariableDeclaration declaration=(VariableDeclaration)node;
                for(VariableInitializer initializer: declaration.getVariables())
                {
                    if(initializer.getInitializer() instanceof FunctionNode)
                    {
                        if(declaration.getVariables().size()>1)
                            throw new Error("No se puede parsear más de una variable en una declaración " +
                                    "de variables si existe una función.");
                        finalize(result, code);
                        FunctionNode function=(FunctionNode)initializer.getInitializer();
                        String name=initializer.getTarget().toSource();
                        createFunction(result, name, function);
                        continue nodos; // Pasamos al siguiente nodo
                    }
                }
            }
            
            // Genéricos
            code.append(JavascriptFormater.format(node.toSource()));
        }
        finalize(result, code);
        
        return result;
    }

    /**
     * Devuelve el nodo raíz de un código JS
     * 
     * @param js Fuente de JS
     * @return Scope raíz
     */
    public static Scope getRootNode(String js)
    {
        Context context=Context.enter();
        CompilerEnvirons environment=new CompilerEnvirons();
        environment.setStrictMode(false);
        environment.setRecoverFromErrors(true);
        environment.setIdeMode(true);
        environment.setReservedKeywordAsIdentifier(true);
        Parser parser=new Parser(environment, context.getErrorReporter());
        
        // Para evitar los errores de sintaxis, encapsulamos el código 
        // en una función, luego convertirmos ese nodo a Root de AST
        AstRoot root=parser.parse("function(){\n"+js+"\n}", "", 0);
        Block block=(Block)((FunctionNode)root.getFirstChild()).getBody();
        AstRoot newRoot=new AstRoot();
        Iterator<Node> iterator=block.iterator();
        while(iterator.hasNext())
            newRoot.addChild((AstNode)iterator.next());
        
        Context.exit();
        return newRoot;
    }

    /** 
     * Crea un objeto NamedJSFunction con la información de una función con nombre
     * y lo agrega a la colección.
     */
    private static void createFunction(Collection<LiteralJS> result, String name, FunctionNode function)
    {
        // Generamos el objeto función
        String[] params=(String[])CollectionUtils.collect(function.getParams(),
                new AstNodeTransformer()).toArray(new String[0]);
        
        String body=function.getBody().toSource();
        body=JavascriptFormater.format(body.substring(1, body.length()-2).replaceAll("^  ", ""));
        
        result.add(new NamedJSFunction(name, body, params));
    }

    /** 
     * Si existe el código en el StringBuilder adjunta el objeto LiteralJS a la colección.
     * Luego vacía el código del StringBuilder.
     */
    private static void finalize(Collection<LiteralJS> result, StringBuilder code)
    {
        if(code.length()>0)
        {
            result.add(new LiteralJS(code.toString()));
            code.delete(0, code.length());
        }
    }
    
    /** 
     * Convierte un nodo AST en su código fuente formateado.
     */
    private static class AstNodeTransformer implements Transformer
    {
        public AstNodeTransformer() { }

		@Override
        public Object transform(Object input)
        {
            AstNode node=(AstNode) input;
            return JavascriptFormater.format(node.toSource());
        }
    }
}
