package co.com.dordavel.aflsnew.onsite_981.util;

import java.util.Objects;

/**
 * Clase utilitaria para objetos
 *
 */
public class ObjectUtils {


    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private ObjectUtils() {

    }


    /**
     * Método para verificar que un objeto no es nulo
     *
     * @param object objeto a verificar
     * @param detail texto de detalle
     */
    public static void checkNotNull(Object object, String detail) {
        // Throws NullPointerException with detail as its message when object is null; otherwise
        // does nothing.
        Objects.requireNonNull(object, detail);
    }

    /**
     * Método que verifica si un objeto es nulo
     *
     * @param object objeto a verificar
     * @return boolean indicando si el objeto es nulo
     */
    public static boolean isNull(Object object) {
        return object == null;
    }
}
