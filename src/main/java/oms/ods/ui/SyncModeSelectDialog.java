/*
 * Lets the user pick one sync mode for a pairing type (1 suite and phone, 2 suite and Outlook, 4
 * Outlook and phone) through radio buttons whose texts the constructor picks by type. The
 * constructor registers a connection observer with OdsStatus and close unregisters it, so the
 * observer stays registered until close runs. Each status change re-runs updateButtonsStatus,
 * which enables visible buttons only while the device or Outlook needed by the type is available.
 * widgetSelected turns the clicked radio into a code from 201 to 205, the same 200-based codes the
 * log dialog maps to text.
 */
package oms.ods.ui;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.staus.IDeviceConnectionObserver;
import oms.ods.staus.OdsStatus;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Radio choice of a sync mode for one pairing type. After OK, syncMode holds the code of the last
 * radio button that fired a selection.
 */
public class SyncModeSelectDialog extends Dialog implements SelectionListener {
    /**
     * 0 means no choice yet; afterwards it is 201 to 205. Callers read it after the dialog returns
     * OK.
     */
    public int syncMode;
    /**
     * Button and description texts are fixed per pairing type at construction; only the merge
     * button text is the same for every type.
     */
    private final String mSlowSyncButtonText;
    private final String mSlowSyncLableText;
    private final String mOneWayFromClientButtonText;
    private final String mOneWayFromClientLableText;
    private final String mRefreshFromClientButtonText;
    private final String mRefreshFromClientLableText;
    private final String mOneWayFromServerButtonText;
    private final String mOneWayFromServerLableText;
    private final String mRefreshFromServerButtonText;
    private final String mRefreshFromServerLableText;
    
    /**
     * Custom id for the start button, handled in buttonPressed instead of the standard OK id.
     */
    private final static int START_SYNC_ID = 23;
    
    /**
     * Pairing type 1, 2 or 4; the constructor rejects any other value.
     */
    private int syncType;
    
    private Button startSyncButton;
    private Button slowSyncButton;
    private Button oneWayFromClientButton;
    private Button oneWayFromServerButton;
    private Button refreshFromClientButton;
    private Button refreshFromServerButton;
    
    /**
     * Recomputes the enabled state of all buttons on each connection change reported by OdsStatus.
     */
    private IDeviceConnectionObserver mObserver = new IDeviceConnectionObserver() {
        public void changed() {
            updateButtonsStatus();
        }
    };
    
    /**
     * The start button is included, so it is disabled along with the radios when the needed
     * endpoint goes away.
     */
    private void updateButtonsStatus() {
        setOneButtonStatus(slowSyncButton);
        setOneButtonStatus(oneWayFromClientButton);
        setOneButtonStatus(oneWayFromServerButton);
        setOneButtonStatus(refreshFromClientButton);
        setOneButtonStatus(refreshFromServerButton);
        setOneButtonStatus(startSyncButton);
    }
    
    /**
     * Null buttons are skipped because JFace builds the dialog area before the button bar, so
     * startSyncButton is still null on the first call; hidden buttons are left alone. Type 1 needs
     * the device, type 2 needs Outlook, and type 4 needs both.
     */
    private void setOneButtonStatus(Button button) {
        if (button != null && button.getVisible()) {
            if (syncType == 1) {
                button.setEnabled(OdsStatus.isDeviceConnected());
            } else if (syncType == 2) {
                button.setEnabled(OdsStatus.isOutlookInstalled());
            } else if (syncType == 4) {
                button.setEnabled(OdsStatus.isDeviceConnected() && OdsStatus.isOutlookInstalled());
            }
        }
    }
    
    /**
     * Throws for a type other than 1, 2 or 4 before the observer is registered, so a rejected type
     * leaves no observer behind.
     */
    public SyncModeSelectDialog(int syncType, Shell parentShell) {
        super(parentShell);
        this.syncType = syncType;
        mSlowSyncButtonText = LanguageManager.SyncModeSelectDialog_MERGE_SYNC;
        switch (syncType) {
            case 1:
                mSlowSyncLableText = LanguageManager.SyncModeSelectDialog_MERGE_SYNC_SUITE_AND_PHONE_DESCRIPTION;
                mOneWayFromClientButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE;
                mOneWayFromClientLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE_DESCRIPTION;
                mRefreshFromClientButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_CLIENT_TO_SUITE;
                mRefreshFromClientLableText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_PHONE_TO_SUITE_DESCRIPTION;
                mOneWayFromServerButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE;
                mOneWayFromServerLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE_DESCRIPTION;
                mRefreshFromServerButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_SUITE_FROM_PHONE;
                mRefreshFromServerLableText = LanguageManager.SyncModeSelectDialog_OVERWRITE_PHONE_WITH_SUITE;
                
                break;
            case 2:
                mSlowSyncLableText = LanguageManager.SyncModeSelectDialog_MERGE_OUTLOOK_AND_SUITE_DESCRIPTION;
                mOneWayFromClientButtonText = LanguageManager.SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE;
                mOneWayFromClientLableText = LanguageManager.SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE_DESCRIPTION;
                mRefreshFromClientButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE;
                mRefreshFromClientLableText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE_DESCRIPTION;
                mOneWayFromServerButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK;
                mOneWayFromServerLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK_DESCRIPTION;
                mRefreshFromServerButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE;
                mRefreshFromServerLableText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE_DESCRIPTION;
                break;
            case 4:
                mSlowSyncLableText = LanguageManager.SyncModeSelectDialog_MERGE_OUTLOOK_AND_PHONE_DESCRIPTION;
                mOneWayFromClientButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK;
                mOneWayFromClientLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK_DESCRIPTION;
                mRefreshFromClientButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE;
                mRefreshFromClientLableText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE_DESCRIPTION;
                mOneWayFromServerButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE;
                mOneWayFromServerLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE_DESCRIPTION;
                mRefreshFromServerButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK;
                mRefreshFromServerLableText = LanguageManager.SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK_DESCRIPTION;
                break;
            default:
                throw new RuntimeException("");
        }
        
        OdsStatus.registerObserver(mObserver);
    }
    
    @Override
    public boolean close() {
        // Unregistering here means later status changes no longer reach this dialog's buttons.
        OdsStatus.unregisterObserver(mObserver);
        mObserver = null;
        return super.close();
    }
    
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(LanguageManager.SELECT_SYNC_MODE);
    }

    /**
     * Radios made here share one parent, so SWT keeps at most one of them selected.
     */
    private Button createSyncModeButton(Composite parent, String name) {
        Button button = new Button(parent, SWT.RADIO);
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        data.grabExcessHorizontalSpace = true;
        data.heightHint = 20;
        button.setLayoutData(data);
        button.setText(name);
        return button;
    }
    
    /**
     * The 18-pixel height hint sets the preferred height of each description row.
     */
    private Label createSyncModeLabel(Composite parent, String name) {
        Label label = new Label(parent, SWT.WRAP);
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        data.grabExcessHorizontalSpace = true;
        data.heightHint = 18;
        label.setLayoutData(data);
        label.setText(name);
        return label;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout(1, false);
        container.setLayout(gridLayout);
        
        
        // Each radio is followed by its description label in the one-column grid.
        slowSyncButton = createSyncModeButton(container, mSlowSyncButtonText);
        slowSyncButton.addSelectionListener(this);
        createSyncModeLabel(container, mSlowSyncLableText);
        
        oneWayFromClientButton = createSyncModeButton(container, mOneWayFromClientButtonText);
        // When this mode is unsupported the button is still created, so the field is never null,
        // but it is hidden, gets no listener and has no description, so code 202 can never be set.
        if (GlobalSettings.is_Support_oneway_from_client()) {
            oneWayFromClientButton.addSelectionListener(this);
            createSyncModeLabel(container, mOneWayFromClientLableText);
        } else {
            oneWayFromClientButton.setVisible(false);
        }
        
        refreshFromClientButton = createSyncModeButton(container, mRefreshFromClientButtonText);
        refreshFromClientButton.addSelectionListener(this);
        createSyncModeLabel(container, mRefreshFromClientLableText);
        
        oneWayFromServerButton = createSyncModeButton(container, mOneWayFromServerButtonText);
        // Same pattern for one-way from the server and code 204.
        if (GlobalSettings.is_Support_oneway_from_server()) {
            oneWayFromServerButton.addSelectionListener(this);
            createSyncModeLabel(container, mOneWayFromServerLableText);
        } else {
            oneWayFromServerButton.setVisible(false);
        }
        
        refreshFromServerButton = createSyncModeButton(container, mRefreshFromServerButtonText);
        refreshFromServerButton.addSelectionListener(this);
        createSyncModeLabel(container, mRefreshFromServerLableText);
        // Sets the initial enabled state, since the observer only reacts to later changes.
        updateButtonsStatus();
        return container;
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
        // Passing true makes this the default button, so Enter also arrives in buttonPressed as
        // START_SYNC_ID.
        startSyncButton = createButton(parent, START_SYNC_ID, LanguageManager.SYNC_SELECT_START_SYNC, true);
        createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.SYNC_SELECT_CANCEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Any other id, including the standard OK id, is ignored.
        switch (buttonId) {
        case IDialogConstants.CANCEL_ID:
            super.buttonPressed(IDialogConstants.CANCEL_ID);
            break;
        case START_SYNC_ID:
            // Start does nothing until a mode is chosen.
            if (syncMode != 0)
                okPressed();
            break;
        default:
            break;
        }
    }

    /**
     * A default selection is handled like a normal click.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }
    
    /**
     * Matches the event source against the fields, with codes in the order of the radios: merge is
     * 201 and refresh from server is 205. An event from any other widget leaves syncMode
     * unchanged.
     */
    public void widgetSelected(SelectionEvent e) {
        Button button = (Button) e.getSource();
        if (button.equals(slowSyncButton)) {
            syncMode = 201;
        } else if (button.equals(oneWayFromClientButton)) {
            syncMode = 202;
        } else if (button.equals(refreshFromClientButton)) {
            syncMode = 203;
        } else if (button.equals(oneWayFromServerButton)) {
            syncMode = 204;
        } else if (button.equals(refreshFromServerButton)) {
            syncMode = 205;
        }
    }
}
