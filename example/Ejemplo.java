import com.torravio.js.GeneradorJS;
import com.torravio.js.JSParser;
import com.torravio.js.LiteralJS;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Lee el archivo JS indicado como argumento y escribe el JS de cada función
 * nombrada y de cada bloque de código que encuentra JSParser.
 */
public class Ejemplo
{
    public static void main(String[] args) throws IOException
    {
        String js = FileUtils.readFileToString(new File(args[0]), "UTF-8");
        for (LiteralJS objeto : JSParser.parse(js))
        {
            System.out.println(GeneradorJS.toJS(objeto));
        }
    }
}
