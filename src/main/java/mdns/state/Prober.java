/*
 * Drives the probing phase of a service responder as a StateTask. It starts in PROBING_1, advances
 * on each checkState, and once the phase is no longer 1 it cancels itself and calls the
 * responder's startAnnouncer. That makes probing the step before announcing. Each send asks an
 * ANY/IN question for the local host name and carries the local answers as authority records, not
 * as answers. Incoming packets are handled with a question plus an authority record built from the
 * packet.
 */
package mdns.state;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

import constants.RecordClass;
import constants.RecordType;
import constants.ServiceState;
import helpers.SafeStringBuilder;
import mdns.DnsOutgoing;
import mdns.DnsQuestion;
import mdns.DnsRecord;
import mdns.IncomingPacket;
import mdns.ServiceResponder;

public class Prober extends StateTask {
    private static final Logger logger = Logger.getLogger(Prober.class.getName());

    public Prober(ServiceResponder responder) {
        super(responder, StateTask.INITIAL_DELAY);
        this.state = ServiceState.PROBING_1;
        // The state is set before applyState so both refer to PROBING_1.
        applyState(this.state);
    }

    @Override
    public boolean cancel() {
        clearState();
        return super.cancel();
    }

    @Override
    public String describe() {
        StringBuilder append = SafeStringBuilder.create("Prober(");
        ServiceResponder responder = this.responder;
        return com.google.android.gms.measurement.internal.AppHelpers.concat(append, responder != null ? responder.name : "", ")");
    }

    @Override
    public void checkState() {
        this.state = this.state.advance();
        // The first advance that leaves phase 1 ends probing and hands control to the announcer
        // through the responder.
        if (this.state.phase != 1) {
            cancel();
            this.responder.startAnnouncer();
        }
    }

    @Override
    public DnsOutgoing addRecords(DnsOutgoing out) throws IOException {
        out.addQuestion(DnsQuestion.create(this.responder.localHost.hostName, RecordType.TYPE_ANY, RecordClass.CLASS_IN, false));
        // The false flag here differs from the true that the announcing, renewing and canceling
        // tasks pass to getAnswers.
        Iterator it = this.responder.localHost.getAnswers(RecordClass.CLASS_ANY, false, this.now).iterator();
        DnsOutgoing dnsOutgoing = out;
        while (it.hasNext()) {
            // Each record goes into the authority section; the outgoing returned by
            // addAuthorityRecord is carried into the next pass.
            dnsOutgoing = addAuthorityRecord(dnsOutgoing, (DnsRecord) it.next());
        }
        return dnsOutgoing;
    }

    @Override
    public DnsOutgoing handleQuery(IncomingPacket packet, DnsOutgoing out) throws IOException {
        // The question is added first, and its returned outgoing then receives the authority
        // record, so both go into the same outgoing unless addQuestion returns a different one.
        DnsOutgoing withQuestion = addQuestion(out, DnsQuestion.create(packet.getQualifiedName(), RecordType.TYPE_ANY, RecordClass.CLASS_IN, false));
        String name = packet.getQualifiedName();
        RecordClass recordClass = RecordClass.CLASS_IN;
        // The record pairs the packet's qualified name, priority, weight and port with the local
        // host name as its target, in class IN.
        return addAuthorityRecord(withQuestion, new DnsRecord.Answer(name, recordClass, false, this.now, packet.priority, packet.weight, packet.port, this.responder.localHost.hostName));
    }

    @Override
    public boolean shouldRun() {
        return (this.responder.isClosing() || this.responder.isClosed()) ? false : true;
    }

    @Override
    public DnsOutgoing createResponse() {
        // Header value 0, while the other state tasks use 33792.
        return new DnsOutgoing(0);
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
        return "probing";
    }
}
