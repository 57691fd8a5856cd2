/*
 * Keeps a responder's records refreshed as a StateTask that starts in ANNOUNCED. On each
 * checkState the state advances, and the task cancels itself once it is no longer an announced
 * state, without starting a successor. Each send carries every local-host answer, and incoming
 * packets are answered with the records they match. Like Announcer and Prober, it stops running
 * once the responder is closing or closed, and failures call the responder's recover.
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

public class Renewer extends StateTask {
    private static final Logger logger = Logger.getLogger(Renewer.class.getName());

    public Renewer(ServiceResponder responder) {
        super(responder, StateTask.INITIAL_DELAY);
        // Starts in ANNOUNCED, so this task is meant to run after announcing, as Announcer starts
        // it once its own phase ends.
        this.state = ServiceState.ANNOUNCED;
        applyState(this.state);
    }

    @Override
    public boolean cancel() {
        // Clears the applied state before the base class cancel.
        clearState();
        return super.cancel();
    }

    @Override
    public String describe() {
        StringBuilder append = SafeStringBuilder.create("Renewer(");
        ServiceResponder responder = this.responder;
        return com.google.android.gms.measurement.internal.AppHelpers.concat(append, responder != null ? responder.name : "", ")");
    }

    @Override
    public void checkState() {
        this.state = this.state.advance();
        // The task keeps renewing while advance stays in an announced state; the first other state
        // ends it.
        if (this.state.isAnnounced()) {
            return;
        }
        cancel();
    }

    @Override
    public DnsOutgoing addRecords(DnsOutgoing out) throws IOException {
        Iterator it = this.responder.localHost.getAnswers(RecordClass.CLASS_ANY, true, this.now).iterator();
        DnsOutgoing dnsOutgoing = out;
        while (it.hasNext()) {
            // addAnswer returns the outgoing to use next, so the loop carries that value forward
            // rather than reusing the parameter.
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
    public boolean shouldRun() {
        // The same as returning true only while the responder is neither closing nor closed.
        return (this.responder.isClosing() || this.responder.isClosed()) ? false : true;
    }

    @Override
    public DnsOutgoing createResponse() {
        // Uses the same header value as Announcer and Canceler.
        return new DnsOutgoing(33792);
    }

    @Override
    public void onException(Throwable th) {
        this.responder.recover();
    }

    @Override
    public String toString() {
        return describe() + " state: " + this.state;
    }

    @Override
    public String getStateName() {
        return "renewing";
    }
}
