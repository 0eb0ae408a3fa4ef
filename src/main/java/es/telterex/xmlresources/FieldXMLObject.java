/*
 * Holds one form field's definition together with one stored answer to it, as private properties
 * each read and written through a plain getter and setter pair, with no logic of its own.
 */
package es.telterex.xmlresources;

/**
 * Built only through the implicit no-argument constructor, so until set the int properties read 0,
 * the boolean false and the strings null.
 */
public class FieldXMLObject {

    /* IdCampo */
    private int fieldcdCampo;
    /* Clave */
    private String fielddsClave;
    /* Label */
    private String fielddsLabel;
    /* Es requerido */
    private boolean fieldisRequerido;
    /* Orden en el formulario */
    private int fieldnmOrden;
    /* Valores para las listas */
    private String fielddsValoresLista;
    /* IdTipoCampo */
    private int fieldcdTipoCampo;
    /* IdFormulario */
    private int fieldcdFormulario;
    /* Valor de la respuesta */
    private String respuestadsRespuesta;
    /* IdEstacionamiento */
    private int respuestacdEstacionamiento;

    public int getFieldcdCampo() {
        return fieldcdCampo;
    }

    /**
     * Stores any int as given; nothing here ties this id to the form id or type id held in the
     * same object.
     */
    public void setFieldcdCampo(int fieldcdCampo) {
        this.fieldcdCampo = fieldcdCampo;
    }

    public String getFielddsClave() {
        return fielddsClave;
    }

    public void setFielddsClave(String fielddsClave) {
        this.fielddsClave = fielddsClave;
    }

    public String getFielddsLabel() {
        return fielddsLabel;
    }

    public void setFielddsLabel(String fielddsLabel) {
        this.fielddsLabel = fielddsLabel;
    }

    public boolean isFieldisRequerido() {
        return fieldisRequerido;
    }

    /**
     * The flag is only stored; nothing here checks that the answer is non-empty when it is true.
     */
    public void setFieldisRequerido(boolean fieldisRequerido) {
        this.fieldisRequerido = fieldisRequerido;
    }

    public int getFieldnmOrden() {
        return fieldnmOrden;
    }

    public void setFieldnmOrden(int fieldnmOrden) {
        this.fieldnmOrden = fieldnmOrden;
    }

    public String getFielddsValoresLista() {
        return fielddsValoresLista;
    }

    /**
     * Kept as one string; nothing here splits it into separate options.
     */
    public void setFielddsValoresLista(String fielddsValoresLista) {
        this.fielddsValoresLista = fielddsValoresLista;
    }

    public int getFieldcdTipoCampo() {
        return fieldcdTipoCampo;
    }

    public void setFieldcdTipoCampo(int fieldcdTipoCampo) {
        this.fieldcdTipoCampo = fieldcdTipoCampo;
    }

    public int getFieldcdFormulario() {
        return fieldcdFormulario;
    }

    public void setFieldcdFormulario(int fieldcdFormulario) {
        this.fieldcdFormulario = fieldcdFormulario;
    }

    public String getRespuestadsRespuesta() {
        return respuestadsRespuesta;
    }

    /**
     * A null answer is stored as is, and the getter then returns null.
     */
    public void setRespuestadsRespuesta(String respuestadsRespuesta) {
        this.respuestadsRespuesta = respuestadsRespuesta;
    }

    public int getRespuestacdEstacionamiento() {
        return respuestacdEstacionamiento;
    }

    public void setRespuestacdEstacionamiento(int respuestacdEstacionamiento) {
        this.respuestacdEstacionamiento = respuestacdEstacionamiento;
    }
}
