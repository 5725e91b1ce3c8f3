/*
 * Shows playlists in a checkable JFace tree, one root per playlist with its songs as children, and
 * hands the checked ones to ITuneSyncManager. setData must supply the list before create, because
 * create fills the tree from it. Checking a root checks all its songs, and a root stays checked
 * while any of its songs is checked. The sync button is enabled only while some root is checked.
 * Pressing it rebuilds each checked Playlist from its checked songs and passes them to
 * startSynciTune; the dialog stays open, because JFace's buttonPressed acts only on the OK and
 * Cancel IDs.
 */
package oms.ods.itune;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SynciTuneDialog extends Dialog {
    /**
     * An ID above CLIENT_ID, so it collides with none of JFace's standard button IDs.
     */
    private static final int SYNC_ID = IDialogConstants.CLIENT_ID + 1;
    
    private static final String TAG = "SynciTuneDialog";

    private Tree tree = null;

    private List<Playlist> mPlaylist = null;

    private List<Playlist> mplaylistsSelected = new ArrayList<Playlist>();

    private Button syncBtn = null;

    private ITuneSyncManager syncManager;

    public SynciTuneDialog(Shell parentShell,ITuneSyncManager manager) {
        super(parentShell);
        this.syncManager = manager;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        tree = new Tree(container, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
        // The hints size the tree to fit inside the fixed initial size that getInitialSize
        // returns.
        GridData gd_tree = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_tree.heightHint = 253;
        gd_tree.widthHint = 488;
        tree.setLayoutData(gd_tree);

        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        // The four column widths add up to 507 pixels, wider than the tree's width hint, so the
        // last column may need horizontal scrolling.
        TreeColumn column = new TreeColumn(tree, SWT.LEFT);
        column.setText(LanguageManager.ITUNE_PLAYLIST);
        column.setWidth(110);

        column = new TreeColumn(tree, SWT.LEFT);
        column.setText(LanguageManager.SONGNAME);
        column.setWidth(161);

        column = new TreeColumn(tree, SWT.LEFT);
        column.setText(LanguageManager.SONGARTIST);
        column.setWidth(148);

        column = new TreeColumn(tree, SWT.LEFT);
        column.setText(LanguageManager.SONGSIZE);
        column.setWidth(88);

        tree.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only checkbox clicks propagate; a plain row selection still reaches the enable
                // check below.
                if (e.detail == SWT.CHECK) {
                    TreeItem item = (TreeItem) e.item;

                    // Children follow the clicked item; for a song this loop does nothing.
                    for (TreeItem subit : item.getItems()) {
                        subit.setChecked(item.getChecked());
                    }

                    // check partial
                    TreeItem parent = item.getParentItem();
                    if (parent != null) {
                        boolean checked = false;
                        // The root stays checked while any song under it is checked. For example,
                        // unchecking one of three checked songs leaves the root checked, but
                        // unchecking all three clears it.
                        for (TreeItem subit : parent.getItems()) {
                            checked = checked || subit.getChecked();
                        }
                        parent.setChecked(checked);
                    }
                }

                // check already selected
                TreeItem[] tis = tree.getItems();
                boolean sync_enable = false;
                for (TreeItem t : tis) {
                    sync_enable = sync_enable || t.getChecked();
                }
                syncBtn.setEnabled(sync_enable);
            }
        });

        tree.addTreeListener(new TreeListener() {

            public void treeCollapsed(TreeEvent e) {
            }

            public void treeExpanded(TreeEvent e) {
            }
        });

        return container;
    }

    protected void createButtonsForButtonBar(Composite parent) {

        // Created disabled; the tree's selection listener enables it.
        syncBtn = createButton(parent, SYNC_ID, LanguageManager.ITUNE_SYNC, true);
        syncBtn.setEnabled(false);

        syncBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // getPlaylistSelected rewrites the Playlist objects held by the tree, and each one
                // is printed to standard output before syncing.
                List<Playlist> filesSelected = getPlaylistSelected();
                for (Playlist p : filesSelected) {
                    p.print();
                }
                
                syncManager.startSynciTune(filesSelected);
            }
        });

        createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.ITUNE_CANCEL, false);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed size in pixels, matching the tree's size hints.
        return new Point(529, 358);
    }

    public void setProcess(String msg) {
    }

    public void setData(List<Playlist> playlist) {
        mPlaylist = playlist;
    }

    /**
     * Rebuilds the tree from mPlaylist. Each root is inserted at index 0, so roots appear in
     * reverse list order. Song rows leave the first column blank and show the size in megabytes to
     * one decimal, so 5242880 bytes appears as 5.0M.
     */
    private void initContext() {

        if (tree != null) {
            tree.removeAll();
            tree.clearAll(true);
        }

        List<Song> songs = null;
        for (Iterator iterator = mPlaylist.iterator(); iterator.hasNext();) {

            Playlist items = (Playlist) iterator.next();

            TreeItem root = new TreeItem(tree, SWT.NONE, 0);
            root.setText(items.getName());
            root.setData(items);

            songs = items.getPlaylist();
            for (Song song : songs) {
                TreeItem ti = new TreeItem(root, SWT.NONE);
                ti.setText(new String[] { "", song.getName(), song.getArtist(),
                        String.format("%.1f", (double) song.getSize() / (1024 * 1024)) + "M" });
                ti.setData(song);
            }
        }
    }

    @Override
    public void create() {
        super.create();
        // initContext needs the tree that super.create builds through createDialogArea, so it must
        // run afterwards.
        initContext();
    }

    @Override
    public boolean close() {

        // After close the tree is null, so getPlaylistSelected must only be called while the
        // dialog is open.
        if (tree != null) {
            tree.clearAll(true);
            tree.removeAll();
            tree = null;
        }

        mPlaylist = null;
        return super.close();
    }

    /**
     * For each checked root, its Playlist is cleared and refilled with only the checked songs, so
     * the caller's Playlist objects change in place, and a root left with no checked songs is
     * omitted. The same result list is cleared and reused on every call.
     */
    public synchronized List<Playlist> getPlaylistSelected() {
        mplaylistsSelected.clear();

        Playlist aplaylist = null;

        TreeItem[] roots = tree.getItems();

        for (TreeItem item : roots) {
            if (item.getChecked()) {
                aplaylist = (Playlist) item.getData();
                aplaylist.clear();
                for (TreeItem subItem : item.getItems()) {
                    if (subItem.getChecked()) {
                        aplaylist.addSong((Song) subItem.getData());
                    }
                }
                
                if(aplaylist != null && aplaylist.size() > 0){
                    mplaylistsSelected.add(aplaylist);
                }
            }
        }
        
        OdsLog.d(TAG, "select playlist number = " + mplaylistsSelected.size());

        return mplaylistsSelected;
    }

}
