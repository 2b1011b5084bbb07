/*
 * Constructing a PaymentLauncher starts a background thread. When
 * GameState.readSlot(GameState.saveName, 1) is false, that thread builds an InfoForm with fixed
 * arguments, attaches a PayResultListener and makes the form the current screen of
 * MaJiang.instance's Display. Separately, the class holds ten boolean flags that loadFlags and
 * saveFlags read and write in index order, so any stream they share must hold exactly that many
 * booleans.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * 支付启动器
 * 负责启动支付流程
 */
public final class PaymentLauncher implements Runnable {

    /** 保存的标记数组 */
    private static boolean[] savedFlags = new boolean[10];

    /**
     * 构造函数
     */
    public PaymentLauncher() {
        // The thread starts before the constructor returns, so run may begin at once; creating a
        // PaymentLauncher is enough to trigger the check.
        Thread paymentThread = new Thread(this);
        paymentThread.start();
    }

    /**
     * 加载标记
     * @param inputStream 输入流
     * @throws IOException IO异常
     */
    public static void loadFlags(DataInputStream inputStream) throws IOException {
        // Reads exactly savedFlags.length booleans; a shorter stream throws an EOFException
        // partway, after the earlier flags have already been replaced.
        for (int i = 0; i < savedFlags.length; i++) {
            savedFlags[i] = inputStream.readBoolean();
        }
    }

    /**
     * 保存标记
     * @param outputStream 输出流
     * @throws IOException IO异常
     */
    public static void saveFlags(DataOutputStream outputStream) throws IOException {
        for (int i = 0; i < savedFlags.length; i++) {
            outputStream.writeBoolean(savedFlags[i]);
        }
    }

    /**
     * 启动支付流程
     */
    public final void run() {
        // 标记未设置时显示支付窗口
        if (!GameState.readSlot(GameState.saveName, 1)) {
            // 创建支付窗口
            InfoForm infoForm = new InfoForm(
                MaJiang.instance,
                MaJiang.canvas,
                "148",
                "008",
                "03",
                "000",
                4,
                "\u8d4c\u573a\u98ce\u4e91-\u7edd\u8272\u9ebb\u5c06",
                "\u8d4c\u573a\u98ce\u4e91-\u7edd\u8272\u9ebb\u5c06",
                "000-0000000"
            );

            // 设置支付结果回调监听器
            infoForm.setPayCallback(new PayResultListener());
            
            // 显示支付窗口
            Display.getDisplay(MaJiang.instance).setCurrent(infoForm);
        }
    }

    // 类初始化代码块：初始化所有保存的标记为false
    static {
        for (int i = 0; i < savedFlags.length; i++) {
            savedFlags[i] = false;
        }
    }
}
