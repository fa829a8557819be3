/*
 * Defines the local "qr" table that links a text code to a detail row by iddetremision, and holds
 * one such row in four fields with plain getters and setters.
 */
package belvilia.tablas_entregas;

public class TCodigosQR {
    public static final String NAME_TABLE = "qr";
    public static final String FIELD_IDQR = "idqr";
    public static final String FIELD_IDDETREMISION = "iddetremision";
    public static final String FIELD_QR = "qr";
    public static final String FIELD_ESTADO = "estado";

    /**
     * idqr is an integer primary key without autoincrement, so in SQLite the value must come from
     * the caller or is assigned when none is given; estado defaults to 0.
     */
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "(" + FIELD_IDQR + " integer primary key,"
            + FIELD_IDDETREMISION + " integer,"
            + FIELD_QR + " text,"
            + FIELD_ESTADO + " integer DEFAULT 0"
            + ");";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE + ";";


    /**
     * Without a declared constructor, only the default one exists, so every field starts at 0 or
     * null.
     */
    private int estado;
    private int idqr;
    private int iddetremision;
    private String qr;

    public int getIdqr() {
        return idqr;
    }

    public void setIdqr(int idqr) {
        this.idqr = idqr;
    }

    public int getIddetremision() {
        return iddetremision;
    }

    public void setIddetremision(int iddetremision) {
        this.iddetremision = iddetremision;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
