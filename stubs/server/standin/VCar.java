package standin;

/**
 * VCar and rastreo (1005): afiliación, vehicles, profile, trips, socket.io notifications
 * and the TCP tracking lines.
 */
class VCar {

    static void register(StandIn s) {
    }
}
