/*
 * Abstract base for in-process SplitInstallService implementations, built on BinderStub.
 */
package splitinstall;

import binder.BinderStub;

public abstract class SplitInstallServiceStub
        extends BinderStub
        implements SplitInstallService {

    protected SplitInstallServiceStub() {
        super(null, 0);
    }

    public static final int DEFAULT_FLAGS = 0;

}
