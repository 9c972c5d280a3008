package account.editinfo.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The page an avatar or nickname editor reports to (AvatarEditor, AvatarPicker, AvatarPickHelper).
 * The editors and the pages name each event in several ways; each default hands the event on to
 * the next name of its kind, once round, so the name a page overrides receives it:
 * <ul>
 * <li>loading ended: hideLoading, onUploadFinished;</li>
 * <li>avatar saved (its URL): onIconSaved, onAvatarSaved, onAvatarUploaded, onUploadSuccess, onPathSaved;</li>
 * <li>pick cancelled: onIconCancelled, onAvatarCancelled, onPickCancelled, onPickCanceled, onCancelled;</li>
 * <li>local picture chosen (its path): onAvatarReady, onAvatarPicked, onPathSelected;</li>
 * <li>nickname typed: onNicknameChanged(String), onTextUpdated;</li>
 * <li>profile changed: onInfoChanged, onNicknameChanged().</li>
 * </ul>
 */
public interface AvatarPickListener {

    void showLoading();

    default void hideLoading() {
        Relay.pass(this, "end", 0, 2, null);
    }

    default void onUploadFinished() {
        Relay.pass(this, "end", 1, 2, null);
    }

    default void onIconSaved(String url) {
        Relay.pass(this, "saved", 0, 5, url);
    }

    default void onAvatarSaved(String url) {
        Relay.pass(this, "saved", 1, 5, url);
    }

    default void onAvatarUploaded(String url) {
        Relay.pass(this, "saved", 2, 5, url);
    }

    default void onUploadSuccess(String url) {
        Relay.pass(this, "saved", 3, 5, url);
    }

    default void onPathSaved(String url) {
        Relay.pass(this, "saved", 4, 5, url);
    }

    default void onIconCancelled() {
        Relay.pass(this, "cancelled", 0, 5, null);
    }

    default void onAvatarCancelled() {
        Relay.pass(this, "cancelled", 1, 5, null);
    }

    default void onPickCancelled() {
        Relay.pass(this, "cancelled", 2, 5, null);
    }

    default void onPickCanceled() {
        Relay.pass(this, "cancelled", 3, 5, null);
    }

    default void onCancelled() {
        Relay.pass(this, "cancelled", 4, 5, null);
    }

    default void onAvatarReady(String path) {
        Relay.pass(this, "picked", 0, 3, path);
    }

    default void onAvatarPicked(String path) {
        Relay.pass(this, "picked", 1, 3, path);
    }

    default void onPathSelected(String path) {
        Relay.pass(this, "picked", 2, 3, path);
    }

    default void onNicknameChanged(String nickname) {
        Relay.pass(this, "typed", 0, 2, nickname);
    }

    default void onTextUpdated(String nickname) {
        Relay.pass(this, "typed", 1, 2, nickname);
    }

    default void onInfoChanged() {
        Relay.pass(this, "changed", 0, 2, null);
    }

    default void onNicknameChanged() {
        Relay.pass(this, "changed", 1, 2, null);
    }

    default void onPickFailed() {
    }

    default void onCameraOpened() {
    }

    default void onGalleryOpened() {
    }

    /** Hands an event round its names until one is overridden or it is back at the start. */
    final class Relay {
        private static final ThreadLocal<Map<String, Integer>> STARTS = new ThreadLocal<Map<String, Integer>>() {
            @Override
            protected Map<String, Integer> initialValue() {
                return new HashMap<>();
            }
        };

        private Relay() {
        }

        static void pass(AvatarPickListener l, String kind, int from, int size, String value) {
            Map<String, Integer> starts = STARTS.get();
            Integer start = starts.get(kind);
            if (start != null && start == from) {
                return;
            }
            if (start == null) {
                starts.put(kind, from);
            }
            try {
                call(l, kind, (from + 1) % size, value);
            } finally {
                if (start == null) {
                    starts.remove(kind);
                }
            }
        }

        private static void call(AvatarPickListener l, String kind, int index, String value) {
            switch (kind) {
                case "end":
                    if (index == 0) l.hideLoading(); else l.onUploadFinished();
                    break;
                case "saved":
                    switch (index) {
                        case 0: l.onIconSaved(value); break;
                        case 1: l.onAvatarSaved(value); break;
                        case 2: l.onAvatarUploaded(value); break;
                        case 3: l.onUploadSuccess(value); break;
                        default: l.onPathSaved(value); break;
                    }
                    break;
                case "cancelled":
                    switch (index) {
                        case 0: l.onIconCancelled(); break;
                        case 1: l.onAvatarCancelled(); break;
                        case 2: l.onPickCancelled(); break;
                        case 3: l.onPickCanceled(); break;
                        default: l.onCancelled(); break;
                    }
                    break;
                case "picked":
                    if (index == 0) l.onAvatarReady(value);
                    else if (index == 1) l.onAvatarPicked(value);
                    else l.onPathSelected(value);
                    break;
                case "typed":
                    if (index == 0) l.onNicknameChanged(value); else l.onTextUpdated(value);
                    break;
                default:
                    if (index == 0) l.onInfoChanged(); else l.onNicknameChanged();
                    break;
            }
        }
    }
}
