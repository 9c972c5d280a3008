/*
 * Re-runs a VerifyResultHandler's stored callback through its flow's runCallback, which skips a
 * null callback.
 */
package app.account.phone;

class FlowRetryAction implements SimpleCallback {
    final VerifyResultHandler handler;

    FlowRetryAction(VerifyResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void execute() {
        handler.flow.runCallback(handler.callback);
    }
}
