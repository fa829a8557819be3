package standin;

/**
 * Plataforma (1004): trips in process, summary, history, reports and the offline map.
 */
class Plataforma {

    static void register(StandIn s) {
    }
}
