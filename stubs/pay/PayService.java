// Stand-in for the billing (payment) service: a real one shows its pay sheet for an order and answers with a
// receipt the backend checks. This one charges nobody: it answers unpaid unless a test calls setAnswerPaid(true).
package pay;

import android.app.Activity;

public final class PayService {
    private static volatile boolean answerPaid;

    private PayService() {
    }

    /** For tests only: makes the service answer paid (true) or unpaid (false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Asks to pay order [orderId]; returns its receipt ("paid:" + orderId) when paid, null when unpaid. */
    public static String pay(Activity activity, String orderId) {
        return answerPaid ? "paid:" + orderId : null;
    }
}
