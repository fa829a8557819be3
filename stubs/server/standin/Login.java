package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * login_tot3.php (password as md5) and login.php (plain password) against the seeded users.
 */
class Login {

    static void register(StandIn s) {
        s.on("login_tot3.php", request -> {
            JSONObject user = find(s, request.get("userId"));
            JSONObject r = new JSONObject();
            if (user == null || !md5(user.getString("password")).equals(request.get("password"))) {
                r.put("success", "false").put("msg", "Usuario o clave incorrectos");
            } else {
                r.put("success", "true").put("msg", "Bienvenido")
                        .put("sessionId", UUID.randomUUID().toString())
                        .put("recursos", user.getString("recursos"))
                        .put("idperfil", user.getString("idperfil"))
                        .put("tiempo_rastreo", user.getString("tiempo_rastreo"));
            }
            return new JSONObject().put("r", r).toString();
        });
        s.on("login.php", request -> {
            JSONObject user = find(s, request.get("userId"));
            JSONObject r = new JSONObject();
            if (user == null || !user.getString("password").equals(request.get("password"))) {
                r.put("success", "false").put("msg", "Usuario o clave incorrectos").put("sessionId", "");
            } else {
                r.put("success", "true").put("sessionId", UUID.randomUUID().toString());
            }
            return new JSONObject().put("r", r).toString();
        });
    }

    static JSONObject find(StandIn s, String usuario) throws Exception {
        JSONArray users = s.table("usuarios");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("usuario").equals(usuario)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
