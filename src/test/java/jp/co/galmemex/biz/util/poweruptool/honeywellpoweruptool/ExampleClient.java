package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool;

import android.content.Intent;

import com.honeywell.aidc.BarcodeReader;

import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: a client app's part, run by Robolectric as the host. It binds MainService,
 * handshakes, runs the calls file named by -Dcalls one line at a time and unbinds:
 * <pre>
 * function arg...     a call; args are numbers, true/false or strings
 * present CODEID DATA  a barcode in front of the scanner
 * trigger             the hardware trigger
 * wait MS             lets reads arrive
 * </pre>
 * mvn test -Dtest=ExampleClient -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleClient {

    @Test
    public void run() throws Exception {
        try (HostClock clock = new HostClock()) {
            final ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
            final ExternalServiceClient client = new ExternalServiceClient(service.get().onBind(new Intent()),
                    (name, data) -> System.out.println("event " + name + " " + data));
            client.handshake();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                final String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                switch (words[0]) {
                    case "present":
                        BarcodeReader.present(words[1], words[2]);
                        break;
                    case "trigger":
                        BarcodeReader.pullTrigger();
                        break;
                    case "wait":
                        Thread.sleep(Long.parseLong(words[1]));
                        break;
                    default:
                        final Object[] args = new Object[words.length - 1];
                        for (int i = 1; i < words.length; i++) {
                            args[i - 1] = words[i].matches("-?\\d+") ? Integer.valueOf(words[i])
                                    : words[i].matches("true|false") ? Boolean.valueOf(words[i]) : words[i];
                        }
                        try {
                            System.out.println("result " + client.invoke(words[0], args));
                        } catch (Exception e) {
                            System.out.println("error " + e);
                        }
                }
            }
            service.unbind();
        }
    }
}
