package wfr.com;

/**
 * How a form shows its background image (form property EXIBICAO_IMAGEM_FUNDO):
 * stretched over the form, or laid by CSS with the key of {@link #getCssKey()}.
 */
public enum ImageType {
    STRETCH(""),
    CENTER("center"),
    TILE("repeat");

    private final String cssKey;

    private ImageType(String cssKey) {
        this.cssKey = cssKey;
    }

    public String getCssKey() {
        return cssKey;
    }

    public String getDescription() {
        return name();
    }

    /**
     * @return the type with this description (case is ignored), or null when there is none
     */
    public static ImageType getByDescription(String description) {
        for (ImageType t : values()) {
            if (t.getDescription().equalsIgnoreCase(description)) {
                return t;
            }
        }
        return null;
    }
}
