package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * VCar and rastreo (1005): afiliación, vehicles, profile, trips, socket.io notifications
 * and the TCP tracking lines.
 * Tables: vcar_tiposestado, vcar_vehiculos (usuario, placa, idestado, datos_add), vcar_perfiles
 * (usuario, datos_add), vcar_viajes (idviaje, usuario who took it, placa, imei, estado),
 * vcar_notificaciones (offers pushed to usuario, entregada once acknowledged) and posiciones (one
 * row per TCP line, read by the plataforma history). The socket.io sessions live in the server's
 * clients (their usuario is kept there), so a reset of the tables leaves them connected.
 */
class VCar {
    static final String[] PERFIL = {"apellidos", "nombres", "direccion", "email", "telefono", "ciudad", "pais",
            "rh", "contactoemergencia", "telefonoemergencia", "licencia", "vencimientolicencia", "razonsocial",
            "representantelegal", "telefonoempresa", "nit", "direccionempresa"};

    static void register(StandIn s) throws Exception {
        s.on("savejsonss_afiliarse.php", 1, request -> {
            JSONObject datos = new JSONObject(request.get("json"));
            String usuario = request.get("identificacion");
            if (usuario == null || usuario.isEmpty() || request.get("pin") == null || request.get("pin").isEmpty()) {
                return StandIn.saved(false, "Faltan la identificacion o el pin");
            }
            if (Login.find(s, usuario) != null) {
                return StandIn.saved(false, "Ya existe un usuario con esa identificacion");
            }
            boolean conductor = "Conductor".equals(request.get("tipo"));
            s.table("usuarios").put(new JSONObject().put("usuario", usuario).put("password", request.get("pin"))
                    .put("recursos", "1005").put("idperfil", conductor ? "10011" : "10012")
                    .put("tiempo_rastreo", "60000"));
            perfil(s, usuario, datos);
            return StandIn.saved(true, "Afiliacion registrada, ingrese con su identificacion y pin");
        });
        s.on("traerjsonss.php", 15, request -> {
            JSONObject perfil = find(s.table("vcar_perfiles"), "usuario", request.get("usuario"));
            JSONArray r = new JSONArray();
            if (perfil != null) {
                r.put(new JSONObject().put("datos_add", perfil.getJSONObject("datos_add")));
            }
            return plain(StandIn.rows(r));
        });
        s.on("savejsonss.php", 6, request -> {
            perfil(s, request.get("usuario"), new JSONObject(request.get("json")));
            return StandIn.saved(true, "Datos actualizados");
        });
        s.on("traerjsonss.php", 16, request -> {
            JSONArray r = new JSONArray();
            JSONArray vehiculos = s.table("vcar_vehiculos");
            for (int i = 0; i < vehiculos.length(); i++) {
                JSONObject v = vehiculos.getJSONObject(i);
                if (v.getString("usuario").equals(request.get("usuario"))) {
                    r.put(new JSONObject().put("placa", v.getString("placa")).put("idestado", v.getInt("idestado")));
                }
            }
            return StandIn.rows(r);
        });
        s.on("traerjsonss.php", 17, request -> {
            JSONObject v = find(s.table("vcar_vehiculos"), "placa", request.get("placa"));
            JSONArray r = new JSONArray();
            if (v != null) {
                r.put(new JSONObject().put("datos_add", v.getJSONObject("datos_add")));
            }
            return plain(StandIn.rows(r));
        });
        s.on("savejsonss.php", 7, request -> {
            JSONObject datos = new JSONObject(request.get("json"));
            String placa = datos.getString("placa");
            if (placa.isEmpty() || find(s.table("vcar_vehiculos"), "placa", placa) != null) {
                return StandIn.saved(false, "Placa vacia o ya registrada");
            }
            int idestado = s.table("vcar_tiposestado").getJSONObject(0).getInt("idestado");
            s.table("vcar_vehiculos").put(new JSONObject().put("usuario", request.get("usuario"))
                    .put("placa", placa).put("idestado", idestado).put("datos_add", datos));
            return StandIn.saved(true, "Vehiculo " + placa + " agregado");
        });
        s.on("savejsonss.php", 8, request -> {
            JSONObject v = find(s.table("vcar_vehiculos"), "placa", request.get("placa"));
            if (v == null) {
                return StandIn.saved(false, "Vehiculo no registrado");
            }
            v.put("datos_add", new JSONObject(request.get("json")));
            return StandIn.saved(true, "Vehiculo " + v.getString("placa") + " actualizado");
        });
        s.on("traerjsonss.php", 22, request -> StandIn.rows(s.table("vcar_tiposestado")));
        s.on("savejsonss.php", 13, request -> {
            JSONObject v = find(s.table("vcar_vehiculos"), "placa", request.get("placa"));
            if (v == null || find(s.table("vcar_tiposestado"), "idestado", request.get("idestado")) == null) {
                return StandIn.saved(false, "Vehiculo o estado no registrado");
            }
            v.put("idestado", request.getInt("idestado"));
            return StandIn.saved(true, "Estado actualizado");
        });
        s.on("savejsonss.php", 15, request -> {
            JSONObject viaje = find(s.table("vcar_viajes"), "idviaje", request.get("idviaje"));
            if (viaje == null || !viaje.getString("usuario").equals(request.get("usuario"))
                    || !viaje.getString("estado").equals("RESERVADO")
                    || find(s.table("vcar_vehiculos"), "placa", request.get("placa")) == null) {
                return StandIn.saved(false, "El viaje no esta reservado para este conductor o falta la placa");
            }
            viaje.put("estado", "EN CURSO").put("placa", request.get("placa")).put("imei", request.get("imei"));
            JSONObject r = new JSONObject().put("success", "true").put("msg", "Viaje iniciado")
                    .put("idviaje", String.valueOf(viaje.getInt("idviaje")));
            return new JSONObject().put("r", r).toString();
        });
        s.on("savejsonss.php", 10, request -> {
            JSONObject viaje = find(s.table("vcar_viajes"), "idviaje", request.get("idviaje"));
            if (viaje == null || !viaje.getString("estado").equals("EN CURSO")
                    || !viaje.getString("usuario").equals(request.get("usuario"))) {
                return StandIn.saved(false, "No hay un viaje en curso con ese id");
            }
            viaje.put("estado", "FINALIZADO");
            return StandIn.saved(true, "Viaje finalizado");
        });
        socketIo(s);
        tcp(s);
    }

    /** socket.io on 5033: adduser, start, notif_ant, rec_notif, aceptar_notif. */
    static void socketIo(StandIn s) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(5033);
        config.getSocketConfig().setReuseAddress(true);
        // No websocket upgrade is offered: the client's upgrade can stall waiting for its pending
        // poll, and the server then drops the session after its upgrade timeout.
        config.setTransports(Transport.POLLING);
        SocketIOServer io = new SocketIOServer(config);
        io.addEventListener("adduser", String.class, (client, data, ack) -> {
            JSONObject datos = new JSONObject(data);
            client.set("usuario", datos.getString("usuario"));
            client.set("imei", datos.getString("imei"));
        });
        io.addEventListener("start", Object.class, (client, data, ack) -> client.set("start", Boolean.TRUE));
        io.addEventListener("notif_ant", Object.class, (client, data, ack) -> {
            synchronized (s) {
                JSONArray notificaciones = s.table("vcar_notificaciones");
                for (int i = 0; i < notificaciones.length(); i++) {
                    JSONObject n = notificaciones.getJSONObject(i);
                    if (n.getString("usuario").equals(client.get("usuario")) && !n.getBoolean("entregada")) {
                        JSONObject sent = new JSONObject();
                        for (String key : new String[] {"notificacion", "idnotificacion", "tipo_notif", "idtransaccion", "voz"}) {
                            sent.put(key, n.get(key));
                        }
                        client.sendEvent("notificacion", sent.toString());
                    }
                }
            }
        });
        io.addEventListener("rec_notif", String.class, (client, data, ack) -> {
            synchronized (s) {
                JSONObject n = find(s.table("vcar_notificaciones"), "idnotificacion", data);
                if (n != null) {
                    n.put("entregada", true);
                }
            }
        });
        io.addEventListener("aceptar_notif", String.class, (client, data, ack) -> {
            String rsta = "NO";
            synchronized (s) {
                JSONObject n = find(s.table("vcar_notificaciones"), "idnotificacion", data);
                JSONObject viaje = n == null ? null : find(s.table("vcar_viajes"), "idviaje", n.getString("idtransaccion"));
                String usuario = client.get("usuario");
                if (viaje != null && n.getString("usuario").equals(usuario)
                        && (viaje.getString("usuario").isEmpty() || viaje.getString("usuario").equals(usuario))) {
                    if (viaje.getString("usuario").isEmpty()) {
                        viaje.put("usuario", usuario).put("estado", "RESERVADO");
                    }
                    rsta = "SI";
                }
            }
            client.sendEvent("rsta_notif", new JSONObject().put("idnotificacion", data).put("rsta", rsta).toString());
        });
        io.start();
    }

    /** The open TCP tracking connections. */
    static final List<Socket> TRACKING = new CopyOnWriteArrayList<Socket>();

    /** TCP on 5032: each `$,id,imei,lat,lon,vel,rumbo,altura,precision,bateria,fecha,fecha_movi` line is a position. */
    static void tcp(StandIn s) throws Exception {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 5032));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    TRACKING.add(socket);
                    Thread reader = new Thread(() -> read(s, socket));
                    reader.setDaemon(true);
                    reader.start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    static void read(StandIn s, Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split(",");
                if (f.length < 12 || !f[0].equals("$")) {
                    continue;
                }
                synchronized (s) {
                    int idviaje = 0;
                    JSONArray viajes = s.table("vcar_viajes");
                    for (int i = 0; i < viajes.length(); i++) {
                        JSONObject v = viajes.getJSONObject(i);
                        if (v.getString("estado").equals("EN CURSO") && v.optString("imei").equals(f[2])) {
                            idviaje = v.getInt("idviaje");
                        }
                    }
                    s.table("posiciones").put(new JSONObject().put("idviaje", idviaje).put("fecha", f[11])
                            .put("localizacion", f[3] + ", " + f[4]).put("eventof", "GPS").put("velocidad", f[5])
                            .put("rumbo", f[6]).put("bateria", f[9]).put("latitud", f[3]).put("longitud", f[4])
                            .put("imei", f[2]).put("id", f[1]));
                }
            }
        } catch (Exception e) {
            // connection closed by the device
        }
        TRACKING.remove(socket);
    }

    /** Closes the open tracking connections, as the tracking server does when it goes down. */
    static void closeTracking() throws Exception {
        for (Socket socket : TRACKING) {
            socket.close();
        }
    }

    /** org.json escapes '/' with a backslash; replies carry none (the app strips every backslash). */
    static String plain(String json) {
        return json.replace("\\/", "/");
    }

    /** Stores the profile keys of json (missing ones as "") for the user. */
    static void perfil(StandIn s, String usuario, JSONObject json) throws Exception {
        JSONObject datos = new JSONObject();
        for (String key : PERFIL) {
            datos.put(key, json.optString(key, ""));
        }
        JSONObject perfil = find(s.table("vcar_perfiles"), "usuario", usuario);
        if (perfil == null) {
            s.table("vcar_perfiles").put(new JSONObject().put("usuario", usuario).put("datos_add", datos));
        } else {
            perfil.put("datos_add", datos);
        }
    }

    /** The first row whose column, as text, equals value. */
    static JSONObject find(JSONArray rows, String column, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(column).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
