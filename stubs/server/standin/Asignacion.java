package standin;

/**
 * Asignación, Inspecciones and Recibo (1001, 1003, 1007): containers, catalogs, citas,
 * novedades, forms, radar and their uploads.
 */
class Asignacion {

    static void register(StandIn s) {
    }
}
