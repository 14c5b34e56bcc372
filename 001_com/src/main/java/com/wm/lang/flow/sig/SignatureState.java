package com.wm.lang.flow.sig;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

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
}
