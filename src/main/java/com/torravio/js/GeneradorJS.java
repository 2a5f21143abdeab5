/*
 * Converts between Java beans and JavaScript source text in both directions, using Commons
 * BeanUtils introspection. toJava parses JSON and recursively fills a newly constructed bean
 * through its properties; a className key in the JSON can pick the concrete class. toJS renders a
 * value as a JavaScript expression, and writes a bean as a constructor call carrying only the
 * properties that differ from a freshly constructed default instance. classToJS emits a class
 * definition through Class.create and Object.extend, takes property defaults from such a default
 * instance, and appends any JS resource stored beside the class. All these paths share one
 * property filter: the IGNORED_FIELDS pattern, the JS and Editable annotations, and esAccesible.
 */
package com.torravio.js;

import com.torravio.util.AbstractBoundedList;
import com.torravio.util.AnnotationUtils;
import com.torravio.util.Editable;
import com.torravio.util.Servicios;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.WrapDynaBean;
import org.apache.commons.beanutils.WrapDynaClass;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class GeneradorJS
{
    private static final Logger log = LoggerFactory.getLogger(GeneradorJS.class);

    /**
     * JSON key that, when present, names the fully qualified class toJava instantiates; classToJS
     * also writes it as a static member of every generated class.
     */
    private static final String CLASS_NAME = "className";

    /**
     * Static member name that classToJS emits, holding the class's simple name.
     */
    private static final String SIMPLE_CLASS_NAME = "simpleClassName";

    /**
     * Regular expression matched against the whole property name with String.matches; class and
     * valorString are skipped in every conversion.
     */
    @Deprecated
    private static final String IGNORED_FIELDS = "class|valorString";

    /**
     * Names esAccesible accepts under propertiesOnly without any annotation; the test is
     * String.contains on this text.
     */
    private static final String INCLUDED_FIELDS = "id";

    private GeneradorJS()
    {

    }

    /**
     * Literal used as the initialize member of generated root classes, rendered through
     * LiteralJS.toJS without quoting.
     */
    public static final LiteralJS COPIA_PARAMETROS = new LiteralJS("copyConstructor");

    /**
     * Mapea el json con coincidencia por los nombres de sus propiedades con un
     * tipo determinado de clases java. Para las propiedades que son una
     * JSONArray las mapea al tipo de lista seleccionado
     */
    @SuppressWarnings("unchecked")
    public static <T> T toJava(String json, Class<T> clase)
    {
        // The text must parse to a JSON object, or the cast throws ClassCastException; the cast
        // also selects the JSONObject overload.
        return toJava((JSONObject) JSONSerializer.toJSON(json), clase);
    }

    @SuppressWarnings({ "unchecked", "boxing" })
    private static <T> T toJava(Object object, Class<T> clase)
    {
        // JSONNull stands for JSON null; both it and Java null give a null result.
        if ((object == null) || (object instanceof JSONNull))
        {
            return null;
        }
        if (object instanceof JSONObject)
        {
            return toJava((JSONObject) object, clase);
        }
        // Values that JSON parsing already produced in the target type, such as String or Integer,
        // are returned unchanged.
        if (clase.isInstance(object))
        {
            return (T) object;
        }
        if (clase.isEnum())
        {
            if (JSStringEnum.class.isAssignableFrom(clase))
            {
                // JSStringEnum constants match on toString rather than name, so they can use
                // custom text; no match raises an Error instead of returning null.
                for (Object o : clase.getEnumConstants())
                {
                    if (o.toString().equals(object.toString()))
                    {
                        return (T) o;
                    }
                }

                throw new Error("No se encontro el enum "
                        + clase.getName() + "." + object);
            }
            else if (StringUtils.isNumeric(object.toString()))
            {
                // Numeric text is read as an ordinal, so "2" gives the third constant; an index
                // past the end throws ArrayIndexOutOfBoundsException.
                return clase.getEnumConstants()[Integer.valueOf(object.toString())];
            }
            else
            {
                // Otherwise the value is matched by constant name, and the cast requires it to be
                // a String.
                return (T) Enum.valueOf((Class<? extends Enum>) clase, (String) object);
            }

        }
        if (Servicios.isSimpleType(object.getClass()))
        {
            // ConvertUtils handles widening and parsing, e.g. an Integer for a Long property.
            return (T) ConvertUtils.convert(object, clase);
        }
        throw new InvalidParameterException("Parametro del tipo "
                + object.getClass().getName()
                + " no se pudo convertir en " + clase.getName());
    }

    private static <T> T toJava(JSONObject json, Class<T> clase)
    {
        T t;
        try
        {
            // A className key replaces the requested type, so a subclass can be rebuilt from its
            // JSON; it still needs a public no-arg constructor.
            if (json.containsKey(CLASS_NAME))
            {
                clase = (Class<T>) Class.forName(json.getString(CLASS_NAME));
            }
            t = clase.getConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new Error(e);
        }
        WrapDynaBean bean = new WrapDynaBean(t);
        // Descriptors come from the class that may have been replaced, so subclass-only properties
        // are filled too.
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(clase))
        {
            String propiedad = pd.getName();
            if (json.containsKey(propiedad)
                    && !propiedad.matches(IGNORED_FIELDS)
                    && !((JS) AnnotationUtils.getAnnotation(clase, propiedad, JS.class)).ignore())
            {
                Class<?> propertyType = pd.getPropertyType();
                Object value = json.get(propiedad);
                if (value instanceof JSONArray)
                {
                    // Elements are added to the collection the getter already returns, so the bean
                    // must create it beforehand; the element type comes from the getter's generic
                    // return type, e.g. List<Item> gives Item.
                    Class<?> genericType = Servicios.getGenericType(pd.getReadMethod().getGenericReturnType());
                    for (Object o : (JSONArray) value)
                    {
                        ((Collection<Object>) bean.get(propiedad)).add(toJava(o, genericType));
                    }
                }
                else if (propertyType != null && Map.class.isAssignableFrom(propertyType))
                {
                    // A Map property requires a JSON object; keys are kept and values converted to
                    // type argument index 1, e.g. Double for Map<String, Double>.
                    JSONObject jsonObject = (JSONObject) value;
                    Class<?> genericType = Servicios.getGenericType(pd.getReadMethod().getGenericReturnType(), 1);
                    for (Object o : jsonObject.keySet())
                    {
                        ((Map<Object, Object>) bean.get(propiedad)).put(o, toJava(jsonObject.get(o), genericType));
                    }
                }
                else if (pd.getWriteMethod() != null)
                {
                    // Plain and nested-object values need a setter; properties with only a getter
                    // are skipped without error.
                    bean.set(propiedad, toJava(value, propertyType));
                }
            }

        }
        return t;
    }

    public static String toJS(Object objeto)
    {
        // Renders every readable property, without the annotation filter of propertiesOnly.
        return toJS(objeto, false);
    }

    /**
     * Trasnforma un objeto en su representación JS
     * 
     * @param objeto a transformar
     * @param propertiesOnly true si se debe usar solo propiedades
     */
    public static String toJS(Object objeto, boolean propertiesOnly)
    {
        // Chooses the output form by runtime type in a fixed order; Class, String and Enum are
        // tested before the array, collection and map branches, and anything left falls to the
        // bean branch.
        StringBuilder js = new StringBuilder();
        Class clase = objeto == null ? null : objeto.getClass();
        // Computed before the null test; getJSClassName returns null for a null class.
        String nombreClase = getJSClassName(clase);
        if (objeto == null)
        {
            js.append("null");
        }
        else if (objeto instanceof Class)
        {
            js.append(getJSClassName((Class<?>) objeto));
        }
        else if (objeto instanceof String)
        {
            // Single-quoted with JavaScript escaping, so It's becomes 'It\'s'.
            js.append("'").append(StringEscapeUtils.escapeJavaScript((String) objeto)).append("'");
        }
        else if (objeto instanceof Date)
        {
            // Dates become epoch milliseconds, a plain number, so the receiving script has to
            // build the Date itself.
            js.append(((Date) objeto).getTime());
        }
        else if (objeto instanceof Boolean)
        {
            js.append(((Boolean) objeto) ? "true" : "false");
        }
        else if (objeto instanceof Number)
        {
            js.append(objeto);
        }
        else if (objeto instanceof Enum)
        {
            // Refers to the object that generateEnumClass declares, e.g. Color.RED, whose value is
            // the ordinal or the string text.
            js.append(nombreClase);
            js.append('.');
            js.append(((Enum<?>) objeto).name());
        }
        else if (objeto instanceof LiteralJS)
        {
            js.append(((LiteralJS) objeto).toJS());
        }
        else if (objeto.getClass().isArray())
        {
            List<String> elementos = new LinkedList<String>();
            // java.lang.reflect.Array reads primitive and object arrays alike; each element is
            // rendered recursively with the same flag.
            for (int i = 0; i < Array.getLength(objeto); i++)
            {
                elementos.add(toJS(Array.get(objeto, i), propertiesOnly));
            }
            js.append("[").append(StringUtils.join(elementos, ",")).append("]");
        }
        else if (objeto instanceof AbstractBoundedList
                || (objeto instanceof Iterable && objeto.getClass().getPackage().getName()
                        .startsWith("java")))
        {
            // Only AbstractBoundedList and iterables from java.* packages become arrays; other
            // Iterable classes go to the bean branch.
            List<String> elementos = new LinkedList<String>();
            for (Object o : (Iterable<?>) objeto)
            {
                elementos.add(toJS(o, propertiesOnly));
            }
            js.append("[").append(StringUtils.join(elementos, ",")).append("]");
        }
        else if (objeto instanceof Map && objeto.getClass().getPackage().getName().startsWith("java"))
        {
            List<String> elementos = new LinkedList<String>();
            for (Object o : ((Map<?, ?>) objeto).keySet())
            {
                // Keys become quoted strings through String.valueOf, so non-string keys lose their
                // type; the object literal is wrapped in a $H call.
                elementos.add("'" + StringEscapeUtils.escapeJavaScript(String.valueOf(o)) + "':"
                        + toJS(((Map<?, ?>) objeto).get(o), propertiesOnly));
            }
            js.append("$H({").append(StringUtils.join(elementos, ",")).append("})");
        }
        else
        {
            WrapDynaBean ejemplo;
            try
            {
                // The default instance is the baseline for omitting values; without a public
                // no-arg constructor it stays null.
                ejemplo = new WrapDynaBean(clase.getConstructor().newInstance());
            }
            catch (Exception e)
            {
                ejemplo = null;
            }
            js.append("new ").append(nombreClase).append("({");
            List<String> fields = new LinkedList<String>();
            WrapDynaBean bean = new WrapDynaBean(objeto);
            // getClassProperties drops properties declared by java.* ancestors, such as class.
            for (DynaProperty dp : getClassProperties(objeto.getClass()))
            {
                String propiedad = dp.getName();
                // With propertiesOnly, esAccesible keeps only id-like names and annotated
                // properties; without it, any property with a getter passes.
                if (propiedad.matches(IGNORED_FIELDS)
                        || ((JS) AnnotationUtils.getAnnotation(objeto, propiedad, JS.class)).ignore()
                        || !esAccesible(objeto, propiedad, propertiesOnly))
                {
                    continue;
                }
                Object valor = bean.get(propiedad);
                // With no baseline, a new Object() never equals the value, so every remaining
                // property is written, nulls included.
                Object valorEjemplo = ejemplo == null ? new Object() : ejemplo.get(propiedad);
                // A Foo whose defaults are name null and count 0, holding name "x" and count 0,
                // renders as new Foo({name:'x'}).
                if ((valorEjemplo == null && valor == null)
                        || (valorEjemplo != null && valorEjemplo.equals(valor)))
                {
                    continue;
                }
                fields.add(propiedad + ":" + toJS(valor, propertiesOnly));
            }
            js.append(StringUtils.join(fields, ","));
            js.append("})");
        }

        return js.toString();
    }

    public static String classToSimpleJS(Class<?> clase)
    {
        // Emits only the class shell with className and simpleClassName, and no property defaults.
        return classToJS(clase, true);
    }

    public static String classToJS(Class clase)
    {
        return classToJS(clase, false);
    }

    @SuppressWarnings("unchecked")
    public static String classToJS(Class clase, boolean simple)
    {
        // For a.b.Foo with property size defaulting to 3 and no generated superclass the result is
        // var Foo=Class.create({initialize:<literal>,size:3});Object.extend(Foo,
        // {className:'a.b.Foo',simpleClassName:'Foo'}); followed by any resource text.
        StringBuilder js = new StringBuilder();
        if (clase.isEnum())
        {
            js.append(generateEnumClass((Class<? extends Enum<?>>) clase));
        }
        else
        {
            String nombreClase = getJSClassName(clase);
            Map<String, String> fields = new LinkedHashMap<String, String>();
            Map<String, String> staticFields = new LinkedHashMap<String, String>();
            // Static members go through Object.extend so they sit on the constructor itself;
            // LinkedHashMap keeps insertion order in the output.
            staticFields.put(CLASS_NAME, CLASS_NAME + ":'" + clase.getName() + "'");
            staticFields.put(SIMPLE_CLASS_NAME, SIMPLE_CLASS_NAME + ":'" + clase.getSimpleName() + "'");
            if (!simple)
            {
                Object ejemplo = null;
                try
                {
                    // The example instance supplies default values; if it stays null, instance
                    // properties are written as null.
                    ejemplo = clase.getConstructor().newInstance();
                }
                catch (Exception e)
                {
                    // En caso de no tener un construtor publico sin parametros
                }
                // Properties run first, so readFields can skip public fields whose names are
                // already taken.
                readProperties(clase, fields, staticFields, ejemplo);
                readFields(clase, fields, staticFields, ejemplo);
            }
            js.append("var ").append(nombreClase).append("=Class.create(");
            Class<?> superclass = clase.getSuperclass();
            // Only a superclass outside java.* and other than Object counts as a generated parent;
            // its definition has to be evaluated before this one.
            boolean tieneSuperClase = superclass != null
                    && !superclass.getPackage().getName().startsWith("java") && !superclass.equals(Object.class);
            if (tieneSuperClase)
            {
                String nombreSuperClase = getJSClassName(superclass);
                js.append(nombreSuperClase);
                js.append(',');
            }
            js.append('{');
            if (!tieneSuperClase)
            {
                // Subclasses inherit initialize from their parent, so only root classes receive
                // the copy literal; the comma keeps the member list valid when fields follow.
                js.append("initialize:").append(toJS(COPIA_PARAMETROS));
                if (!fields.isEmpty())
                {
                    js.append(',');
                }
            }
            js.append(StringUtils.join(fields.values(), ","));
            js.append("});");
            if (!staticFields.isEmpty())
            {
                js.append("Object.extend(").append(nombreClase).append(", {");
                js.append(StringUtils.join(staticFields.values(), ","));
                js.append("});");
            }
        }
        // Se busca una adicion js a la clase
        String jsName = clase.getName().replace(".", "/") + ".js";
        // Looks for a companion script on the class's resource path, e.g. a/b/Foo.js for a.b.Foo,
        // and appends it after a newline; enums get this too. A read failure is only logged.
        InputStream stream = clase.getClassLoader().getResourceAsStream(jsName);
        if (stream != null)
        {
            try
            {
                js.append("\n").append(IOUtils.toString(stream, "UTF-8"));
            }
            catch (IOException e)
            {
                log.warn("No se pudo leer el archivo " + jsName, e);
            }
        }
        return js.toString();
    }

    /**
     * @param clase la clase a analizar
     * @param fields las propiedades normales - las no estaticas
     * @param staticFields las propiedades estaticas
     */

    @SuppressWarnings({ "unchecked", "boxing" })
    private static void readProperties(Class clase, Map<String, String> fields, Map<String, String> staticFields,
            Object ejemplo)
    {
        // Walks the properties getDiffClassFields selects and writes name:default pairs. The
        // accessibility check runs only when an example instance exists; interfaces and classes
        // without one get null defaults.
        for (DynaProperty dp : getDiffClassFields(clase))
        {
            String propiedad = dp.getName();
            if (propiedad.matches(IGNORED_FIELDS)
                    || (ejemplo != null && !esAccesible(ejemplo, propiedad))
                    || ((JS) AnnotationUtils.getAnnotation(clase, propiedad, JS.class)).ignore())
            {
                continue;
            }
            Object valorEjemplo = null;
            try
            {
                valorEjemplo = !clase.isInterface() && ejemplo != null ? new WrapDynaBean(ejemplo).get(propiedad)
                        : null;
            }
            catch (Exception e)
            {
                // A failing getter is logged, and the property is still written with a null
                // default.
                log.error("No se pudo leer la propiedad " + propiedad
                        + " de la clase " + clase.getName(), e);
            }
            // isStatic decides whether the pair goes to the Object.extend map or the class body.
            if (isStatic(dp))
            {
                staticFields.put(propiedad, propiedad + ":" + toJS(valorEjemplo));
            }
            else
            {
                fields.put(propiedad, propiedad + ":" + toJS(valorEjemplo));
            }
        }
    }

    private static void readFields(Class clase, Map<String, String> fields, Map<String, String> staticFields,
            Object ejemplo)
    {
        // getFields lists public fields, inherited ones included, so the superclass check below
        // keeps a parent's field out of the subclass body.
        for (Field field : clase.getFields())
        {
            String propiedad = field.getName();
            if (propiedad.matches(IGNORED_FIELDS))
            {
                continue;
            }
            try
            {
                // Names already emitted as properties, or present as a public field on a
                // superclass other than Object, are skipped; a missing parent field throws
                // NoSuchFieldException, which is caught so the field is kept.
                if (staticFields.containsKey(propiedad)
                        || fields.containsKey(propiedad)
                        || (clase.getSuperclass() != null && !clase.getSuperclass().equals(Object.class)
                        && clase.getSuperclass().getField(propiedad) != null))
                {
                    continue;
                }
            }
            catch (SecurityException e)
            {
                // No hacemos nada esta propiedad ya lo va mostrar en fields
            }
            catch (NoSuchFieldException e)
            {
                // esta seguro que no existe el field en su supreclase
            }
            if (((JS) AnnotationUtils.getAnnotation(clase, propiedad, JS.class)).ignore())
            {
                continue;
            }
            try
            {
                // Static fields are read with a null target; instance fields need the example
                // instance, otherwise the default is null.
                Object valorEjemplo = ejemplo != null || isStatic(field) ? field.get(ejemplo) : null;

                if (isStatic(field))
                {
                    staticFields.put(propiedad, propiedad + ":" + toJS(valorEjemplo));
                }
                else
                {
                    fields.put(propiedad, propiedad + ":" + toJS(valorEjemplo));
                }
            }
            catch (IllegalAccessException e)
            {
                // Esto no debería pasar
            }
        }
    }

    /**
     * JSStringEnum constants map to their toString text and others to their ordinal, e.g. var
     * Color={RED:0,GREEN:1}; these are the forms toJava reads back.
     */
    private static String generateEnumClass(Class<? extends Enum> clase)
    {
        String nombreClase = getJSClassName(clase);
        List<String> enums = new LinkedList<String>();
        for (Enum e : clase.getEnumConstants())
        {
            if (e instanceof JSStringEnum)
            {
                enums.add(e.name() + ":'" + e.toString() + "'");
            }
            else
            {
                enums.add(e.name() + ":" + e.ordinal());
            }
        }
        StringBuilder js = new StringBuilder();
        js.append("var ").append(nombreClase).append("={");
        js.append(StringUtils.join(enums, ","));
        js.append("};");
        return js.toString();
    }

    private static boolean isStatic(DynaProperty dp)
    {
        try
        {
            // Decides from the modifiers of the property's read method; any exception during the
            // lookup yields false.
            int modifiers = PropertyUtils.getPropertyDescriptor(null, dp.getName()).getReadMethod().getModifiers();
            return Modifier.isStatic(modifiers);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static boolean isStatic(Field field)
    {
        return Modifier.isStatic(field.getModifiers());
    }

    /**
     * Numbers in java.* map to Number, iterables to Enumerable, maps to Hash; every other class,
     * java.* included, uses the text after the last dot, e.g. java.util.Date gives Date and
     * a.b.Outer$Inner gives Outer$Inner.
     */
    public static String getJSClassName(Class clase)
    {
        if (clase == null)
        {
            return null;
        }
        else if (clase.getName().startsWith("java"))
        {
            if (Number.class.isAssignableFrom(clase))
            {
                return "Number";
            }
            else if (AbstractBoundedList.class.isAssignableFrom(clase))
            {
                return "Enumerable";
            }
            else if (Iterable.class.isAssignableFrom(clase))
            {
                return "Enumerable";
            }
            else if (Map.class.isAssignableFrom(clase))
            {
                return "Hash";
            }
        }
        String className = clase.getName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static Collection<DynaProperty> getDiffClassFields(Class clase)
    {
        // Returns inherited properties whose defaults differ first, then those the class adds over
        // its direct superclass; java.* classes contribute nothing.
        if (clase.getPackage().getName().startsWith("java"))
        {
            return new LinkedList<DynaProperty>();
        }
        List<DynaProperty> fields = new LinkedList<DynaProperty>();
        List<DynaProperty> fieldsDiff = new LinkedList<DynaProperty>();
        fieldsDiff.addAll(Arrays.asList(WrapDynaClass.createDynaClass(clase).getDynaProperties()));
        if (clase.getSuperclass() != null)
        {
            // removeAll relies on DynaProperty equality to drop the properties the superclass also
            // exposes.
            fieldsDiff.removeAll(Arrays.asList(WrapDynaClass.createDynaClass(clase.getSuperclass())
                    .getDynaProperties()));
        }
        fields.addAll(getDiffSuperClassFields(clase));
        fields.addAll(fieldsDiff);
        return fields;
    }

    @SuppressWarnings({ "boxing", "unchecked" })
    private static Collection<DynaProperty> getDiffSuperClassFields(Class clase)
    {
        // Keeps superclass properties whose default on a new clase instance differs from the
        // default on a new superclass instance, e.g. a status the subclass constructor sets to B
        // where the parent has A. Two nulls count as equal; a missing subclass instance against a
        // non-null parent default counts as different.
        Class<?> superclass = clase.getSuperclass();
        if (superclass == null || superclass.getPackage().getName().startsWith("java"))
        {
            return Arrays.asList(new DynaProperty[0]);
        }
        Collection<DynaProperty> superFields = getClassProperties(superclass);
        List<DynaProperty> fields = new LinkedList<DynaProperty>();
        WrapDynaBean ejemploBase = null;
        try
        {
            ejemploBase = new WrapDynaBean(clase.getConstructor().newInstance());
        }
        catch (Exception e)
        {
            // Ok
        }
        WrapDynaBean ejemploSuper = null;
        try
        {
            ejemploSuper = new WrapDynaBean(superclass.getConstructor().newInstance());
        }
        catch (Exception e)
        {
            // Ok
        }

        for (DynaProperty dp : superFields)
        {
            // With a parent instance, properties it cannot access are skipped; without one, every
            // property is compared.
            if (ejemploSuper != null && !esAccesible(ejemploSuper.getInstance(), dp.getName()))
            {
                continue;
            }
            Object valorBase;
            try
            {
                valorBase = ejemploBase != null
                        && esAccesible(ejemploBase.getInstance(), dp.getName()) ? ejemploBase.get(dp.getName()) :
                        null;
            }
            catch (IllegalArgumentException e)
            {
                log.error("Error leyendo valor base", e);
                valorBase = null;
            }
            Object valorSuper;
            try
            {
                valorSuper = ejemploSuper != null ? ejemploSuper.get(dp.getName()) : null;
            }
            catch (IllegalArgumentException e)
            {
                log.error("Error leyendo valor de super clase", e);
                valorSuper = null;
            }
            if ((valorBase == null && valorSuper != null)
                    || (valorBase != null && !valorBase.equals(valorSuper)))
            {
                fields.add(dp);
            }

        }
        return fields;

    }

    private static Collection<DynaProperty> getClassProperties(Class clase)
    {
        // Returns every property of clase minus those exposed by any java.* ancestor, so an
        // ordinary bean loses class; Object itself yields none.
        if (clase.equals(Object.class))
        {
            return new LinkedList<DynaProperty>();
        }
        List<DynaProperty> fields = new LinkedList<DynaProperty>();
        fields.addAll(Arrays.asList(WrapDynaClass.createDynaClass(clase).getDynaProperties()));
        cleanupClassProperties(clase, fields);
        return fields;

    }

    private static void cleanupClassProperties(Class clase, List<DynaProperty> fields)
    {
        // Recurses up the chain until the superclass is null, and at each level removes the
        // properties of a superclass from a java.* package.
        Class<?> superclass = clase.getSuperclass();
        if (superclass == null)
        {
            return;
        }
        if (superclass.getPackage().getName().startsWith("java"))
        {
            fields.removeAll(Arrays.asList(WrapDynaClass.createDynaClass(clase.getSuperclass()).getDynaProperties()));
        }
        cleanupClassProperties(clase.getSuperclass(), fields);
    }

    /**
     * Una propieda es accesible si: Tiene un metodo (read) publico Tiene una
     * anotación Editable y no esta marcado como ignore
     * 
     * @param objeto
     * @param propiedad
     * @return
     */
    private static boolean esAccesible(Object objeto, String propiedad)
    {
        // Without propertiesOnly, a read method is the only requirement.
        return esAccesible(objeto, propiedad, false);
    }

    private static boolean esAccesible(Object objeto, String propiedad, boolean propertiesOnly)
    {
        try
        {
            // A property needs a read method. Without propertiesOnly, or for names in
            // INCLUDED_FIELDS, that suffices. Otherwise a JS annotation on the getter, or else on
            // the field, decides (kept unless ignore); without one an Editable annotation decides
            // the same way, and with neither the property is dropped. Reflection failures give
            // false.
            PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(objeto, propiedad);
            if ((descriptor == null) || (descriptor.getReadMethod() == null))
            {
                return false;
            }
            if (!propertiesOnly || INCLUDED_FIELDS.contains(propiedad))
            {
                return true;
            }
            JS js = descriptor.getReadMethod().getAnnotation(JS.class);
            if (js == null)
            {
                try
                {
                    // Servicios.getField looks up the backing field; if it is absent, js stays
                    // null and the Editable check follows.
                    Field field = Servicios.getField(objeto.getClass(), propiedad);
                    js = field.getAnnotation(JS.class);

                }
                catch (NoSuchFieldException e)
                {
                }
                catch (SecurityException e)
                {
                    // Esto no debería ocurrir jamas
                }
            }
            if (js != null)
            {
                return !js.ignore();
            }
            Editable editable = descriptor.getReadMethod().getAnnotation(Editable.class);
            if (editable == null)
            {
                try
                {
                    Field field = Servicios.getField(objeto.getClass(), propiedad);
                    editable = field.getAnnotation(Editable.class);
                }
                catch (NoSuchFieldException e)
                {
                }
                catch (SecurityException e)
                {
                    // No debería pasar esto
                }

            }
            if (editable == null)
            {
                return false;
            }
            return !editable.ignore();
        }
        catch (NoSuchMethodException e)
        {
            return false;
        }
        catch (IllegalAccessException e)
        {
            return false;
        }
        catch (InvocationTargetException e)
        {
            return false;
        }
    }
}
