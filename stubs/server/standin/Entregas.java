package standin;

/**
 * Entregas (1002): remisiones, their lines and products, deliveries, novedades, returns
 * and their uploads.
 */
class Entregas {

    static void register(StandIn s) {
    }
}
