/*
 * Drives the running program's window through a manual firmware update. The update server offers
 * version 1.1 for model X1, and the phone server reports X1 at 1.0. The test answers Yes to the
 * offer and waits for the wizard's finish page. It then checks the page's texts and the image the
 * phone received, and closes the wizard with Finish.
 */
package oms.ods.supkupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import oms.ods.OdsUtil;
import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;
import oms.ods.ui.TopPanel;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;
import updateserver.UpdateServer;

@Category(OdsWindow.class)
public class SupkUpdateWindowTest {

	/**
	 * Device, update: the newer image offered for the phone's model is found, downloaded and sent
	 * to the phone, and the wizard ends on its finish page saying so.
	 */
	@Test
	public void manualUpdateSendsTheNewerImageToThePhone() throws Exception {
		OdsWindow program = OdsWindow.start();
		File offered = Files.createTempDirectory("offered").toFile();
		// Model X1 and version 1.1 in the path are newer than the 1.0 the phone's properties
		// report.
		File image = new File(offered, "image/X1/1.1/fw.supk");
		image.getParentFile().mkdirs();
		byte[] content = new byte[300000];
		new Random(3).nextBytes(content);
		Files.write(image.toPath(), content);
		File folder = Files.createTempDirectory("phone").toFile();
		Files.write(new File(folder, "phone.properties").toPath(),
				"model=X1\nsoftwareVersion=1.0\n".getBytes(StandardCharsets.ISO_8859_1));
		UpdateServer server = new UpdateServer(offered, new URL(OdsUtil.GetUpdateConfig("serverurl")).getPort());
		PhoneServer phone = new PhoneServer(folder, 3650);
		// Both servers start inside try so finally stops them even when a start or a step fails.
		try {
			server.start();
			phone.start();
			// The label with the phone's model and version shows that the program read the phone's
			// properties before the menu is used.
			program.find(CLabel.class, label -> (LanguageManager.PHONE_MODEL + "X1 "
					+ LanguageManager.PHONE_VERSION + "1.0").equals(label.getText()));
			program.click(program.menuItem(program.find(TopPanel.class, panel -> true).deviceMenuButton,
					LanguageManager.ACTION_MANUAL_UPDATE));
			Label question = program.find(Label.class,
					label -> LanguageManager.ObexClientSupkUpdate_available.equals(label.getText()));
			// Only the Yes button on the same shell as the question is clicked.
			program.click(program.find(Button.class, button -> button.getShell() == question.getShell()
					&& LanguageManager.Label_Yes.equals(button.getText())));

			// The wizard's shell is found by its data: an UpdateWizardDialog whose current page is
			// the FinishPage.
			Shell wizard = program.find(Shell.class, shell -> shell.getData() instanceof UpdateWizardDialog
					&& ((UpdateWizardDialog) shell.getData()).getCurrentPage() instanceof FinishPage);
			// SWT widgets may only be touched on the display thread, so the page is read through
			// syncCall.
			WizardPage finish = program.display.syncCall(
					() -> (WizardPage) ((UpdateWizardDialog) wizard.getData()).getCurrentPage());
			assertEquals(LanguageManager.FinishPage_Updatecomplete, finish.getTitle());
			assertEquals(LanguageManager.WorkingPage_checkphone, finish.getDescription());
			assertArrayEquals(content, Files.readAllBytes(new File(folder, "firmware/fw_1.1.supk").toPath()));
			// Finish on the wizard's own shell closes it.
			program.click(program.find(Button.class, button -> button.getShell() == wizard
					&& LanguageManager.UpdateWizardDialog_Finish.equals(button.getText())));
		} finally {
			phone.stop();
			server.stop();
		}
	}
}
