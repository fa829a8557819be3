package standin;

/**
 * Forms, signatures, reference images and the radar list of the asignación module.
 */
class Formularios {

    static void register(StandIn s) {
    }
}
