/*
 * Runs the canceling phase of a service responder as a StateTask with no initial delay. It starts
 * in CANCELING_1, advances on each checkState, and cancels itself once the state is no longer a
 * canceling one. No follow-up task is started. addRecords sends every local-host answer, and
 * handleQuery answers the records an incoming packet matches. Unlike the other state tasks,
 * shouldRun is always true, so it keeps running while the responder is closing or closed.
 */
package mdns.state;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

import constants.RecordClass;
import constants.ServiceState;
import helpers.SafeStringBuilder;
import mdns.DnsOutgoing;
import mdns.DnsRecord;
import mdns.IncomingPacket;
import mdns.ServiceResponder;

public class Canceler extends StateTask {
    private static final Logger logger = Logger.getLogger(Canceler.class.getName());

    public Canceler(ServiceResponder responder) {
        // A delay of 0 lets the first canceling send go out without waiting for the initial delay
        // the other tasks use.
        super(responder, 0);
        this.state = ServiceState.CANCELING_1;
        applyState(this.state);
    }

    @Override
    public boolean cancel() {
        // Clears the applied state before the base cancel, as the other state tasks do.
        clearState();
        return super.cancel();
    }

    @Override
    public String describe() {
        StringBuilder append = SafeStringBuilder.create("Canceler(");
        ServiceResponder responder = this.responder;
        return com.google.android.gms.measurement.internal.AppHelpers.concat(append, responder != null ? responder.name : "", ")");
    }

    @Override
    public void checkState() {
        this.state = this.state.advance();
        // While advance still yields a canceling state the task keeps going; the first
        // non-canceling state ends it.
        if (this.state.isCanceling()) {
            return;
        }
        cancel();
    }

    @Override
    public DnsOutgoing addRecords(DnsOutgoing out) throws IOException {
        Iterator it = this.responder.localHost.getAnswers(RecordClass.CLASS_ANY, true, this.now).iterator();
        DnsOutgoing dnsOutgoing = out;
        while (it.hasNext()) {
            // The outgoing returned by addAnswer replaces the current one, so answers keep going
            // to whichever outgoing it hands back.
            dnsOutgoing = addAnswer(dnsOutgoing, null, (DnsRecord) it.next());
        }
        return dnsOutgoing;
    }

    @Override
    public DnsOutgoing handleQuery(IncomingPacket packet, DnsOutgoing out) throws IOException {
        Iterator it = packet.answers(RecordClass.CLASS_ANY, true, this.now, this.responder.localHost).iterator();
        DnsOutgoing dnsOutgoing = out;
        while (it.hasNext()) {
            dnsOutgoing = addAnswer(dnsOutgoing, null, (DnsRecord) it.next());
        }
        return dnsOutgoing;
    }

    @Override
    public DnsOutgoing createResponse() {
        return new DnsOutgoing(33792);
    }

    @Override
    public void onException(Throwable t) {
        this.responder.recover();
    }

    @Override
    public String toString() {
        return describe() + " state: " + this.state;
    }

    @Override
    public boolean shouldRun() {
        // Always true, so the task is not stopped by the responder's closing or closed state.
        return true;
    }

    @Override
    public String getStateName() {
        return "canceling";
    }
}
