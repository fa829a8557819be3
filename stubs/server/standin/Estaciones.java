package standin;

/**
 * Control Estaciones (1006): vehicles, drivers, fuel controls and their uploads.
 */
class Estaciones {

    static void register(StandIn s) {
    }
}
