/*
 * Drives the announcing phase of a service responder as a StateTask. It starts in ANNOUNCING_1,
 * and each checkState advances the state. Once the phase is no longer 2, the task cancels itself
 * and has TaskStarter start a renewer for the same responder. addRecords fills a send with every
 * local-host answer, and handleQuery answers an incoming packet with the records it matches. The
 * task stops running once the responder is closing or closed, and any failure calls the
 * responder's recover.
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
import mdns.TaskStarter;

public class Announcer extends StateTask {
    private static Logger logger;

    static {
        logger = Logger.getLogger(Announcer.class.getName());
    }

    public Announcer(ServiceResponder responder) {
        super(responder, StateTask.INITIAL_DELAY);
        // The state is stored before applyState so the field and the applied state agree from the
        // start.
        this.state = ServiceState.ANNOUNCING_1;
        applyState(this.state);
    }

    @Override
    public boolean cancel() {
        // Clears the applied state before the base class cancels, so a cancelled announcer does
        // not leave its state behind.
        clearState();
        return super.cancel();
    }

    @Override
    public String describe() {
        StringBuilder append = SafeStringBuilder.create("Announcer(");
        ServiceResponder responder = this.responder;
        // For a responder named "tv" this gives "Announcer(tv)"; with no responder it gives
        // "Announcer()".
        return com.google.android.gms.measurement.internal.AppHelpers.concat(append, responder != null ? responder.name : "", ")");
    }

    @Override
    public void checkState() {
        this.state = this.state.advance();
        // The handoff to the renewer happens on the first advance that leaves phase 2. Until then
        // the task keeps announcing.
        if (this.state.phase != 2) {
            cancel();
            ServiceResponder responder = this.responder;
            TaskStarter.Factory.getInstance().getStarter(responder).startRenewer();
        }
    }

    @Override
    public DnsOutgoing addRecords(DnsOutgoing out) throws IOException {
        Iterator it = this.responder.localHost.getAnswers(RecordClass.CLASS_ANY, true, this.now).iterator();
        while (it.hasNext()) {
            // addAnswer returns the outgoing to continue with, so the loop reassigns out and
            // returns the last one.
            out = addAnswer(out, null, (DnsRecord) it.next());
        }
        return out;
    }

    @Override
    public DnsOutgoing handleQuery(IncomingPacket packet, DnsOutgoing out) throws IOException {
        Iterator it = packet.answers(RecordClass.CLASS_ANY, true, this.now, this.responder.localHost).iterator();
        while (it.hasNext()) {
            out = addAnswer(out, null, (DnsRecord) it.next());
        }
        return out;
    }

    @Override
    public boolean shouldRun() {
        return (this.responder.isClosing() || this.responder.isClosed()) ? false : true;
    }

    @Override
    public DnsOutgoing createResponse() {
        // Uses the same header value as Canceler and Renewer, while Prober starts from 0.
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
        return "announcing";
    }
}
