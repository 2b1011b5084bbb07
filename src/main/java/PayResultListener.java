/**
 * 支付结果监听器
 */
public final class PayResultListener implements PayCallback {

    /**
     * 支付结果回调方法
     * @param success 支付是否成功
     */
    public final void onPayResult(boolean success) {
        // Only the success branch calls GameState.saveSlot, which PaymentLauncher.run later checks
        // through GameState.readSlot with the same arguments; the failure branch changes the
        // status alone and saves nothing.
        if (success) {
            System.out.println("callback-----\u652f\u4ed8\u6210\u529f");
            // 支付成功：设置支付状态为已支付
            GameState.setStatus(GameState.STATUS_PAID);
            // 设置支付标记
            GameState.saveSlot(GameState.saveName, 1);
        } else {
            // 支付未完成
            GameState.setStatus(1);
            System.out.println("callback-----\u672a\u5b8c\u6210\u652f\u4ed8");
        }
    }
}
