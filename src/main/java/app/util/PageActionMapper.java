package app.util;

/**
 * Page actions: the lite pages' keys are page actions already, so a page's id and the verify
 * type it asks for are its key. toPageAction is the shared base of the error-code mappings: it
 * maps no code itself (0), so LoginCodeMapper's own table decides.
 */
public class PageActionMapper {

    public static int mapPageId(int pageKey) {
        return pageKey;
    }

    public static int toPageTag(int pageKey) {
        return pageKey;
    }

    public static int toPageAction(int code) {
        return 0;
    }
}
