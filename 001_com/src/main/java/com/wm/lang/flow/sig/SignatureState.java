package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

import java.util.ArrayDeque;

/**
 * The pipeline's known variables at a point of a flow: the signature it started from and the
 * document the steps before that point have built.
 */
public class SignatureState {

    private final Namespace ns;
    private final NSSignature signature;
    private NSRecord pipeline;

    public SignatureState(Namespace ns, NSSignature signature) {
        this.ns = ns;
        this.signature = signature;
    }

    public Namespace getNamespace() {
        return ns;
    }

    public NSSignature getSignature() {
        return signature;
    }

    /** The pipeline's variables so far; the signature's input until steps change it. */
    public NSRecord getPipeline() {
        return pipeline != null ? pipeline : signature == null ? null : signature.getInput();
    }

    public void setPipeline(NSRecord pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * The pipeline at the element (input) and after it (output). It covers the pipeline so far plus
     * the outputs of the services that the steps before the element invoke (transformers
     * included), and, with withStep, on the output side those the element itself invokes; links,
     * sets and drops are not followed.
     */
    public NSSignature getPipelineSignature(FlowElement element, boolean withStep) {
        NSRecord before = copy(getPipeline());
        ArrayDeque<FlowElement> chain = new ArrayDeque<>();
        for (FlowElement e = element; e != null && e.getParent() != null; e = e.getParent())
            chain.push(e);
        for (FlowElement e : chain) {
            FlowElement p = e.getParent();
            for (int i = 0; i < p.getNodeCount() && p.getNodeAt(i) != e; i++)
                addOutputs(before, p.getNodeAt(i));
            if (p instanceof FlowInvoke && ((FlowInvoke) p).getOutputMap() == e) {
                addOutputs(before, ((FlowInvoke) p).getInputMap());
                addOutput(before, ((FlowInvoke) p).getService());
            }
        }
        NSRecord after = copy(before);
        if (withStep)
            addOutputs(after, element);
        return new NSSignature(before, after);
    }

    private NSRecord copy(NSRecord record) {
        return record == null ? new NSRecord(ns) : (NSRecord) record.deepClone();
    }

    /** Adds the outputs of the services the enabled step and its children invoke. */
    private void addOutputs(NSRecord record, FlowElement step) {
        if (step == null || !step.isEnabled())
            return;
        if (step instanceof FlowInvoke) {
            addOutputs(record, ((FlowInvoke) step).getInputMap());
            addOutput(record, ((FlowInvoke) step).getService());
            addOutputs(record, ((FlowInvoke) step).getOutputMap());
        }
        for (int i = 0; i < step.getNodeCount(); i++)
            addOutputs(record, step.getNodeAt(i));
    }

    /** Adds the fields of the service's output that the record does not have yet. */
    private void addOutput(NSRecord record, NSName service) {
        NSNode node = ns == null || service == null ? null : ns.getNode(service);
        NSSignature sig = node instanceof NSService ? ((NSService) node).getSignature() : null;
        NSField[] fields = sig == null || sig.getOutput() == null ? null : sig.getOutput().getFields();
        for (int i = 0; fields != null && i < fields.length; i++)
            if (record.getFieldByName(fields[i].getName()) == null)
                record.addField((NSField) fields[i].deepClone());
    }
}
