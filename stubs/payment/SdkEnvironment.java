// Stand-in for the Alipay SDK's environment switch (alipaysdk-android, not served): mode 2 = sandbox.
package payment;

public class SdkEnvironment {
    public static int mode;
}
