/*
 * Shows one tablet's structure metadata, a status line and the prefab file list, and turns presses
 * into tablet actions or file imports through ClientTabletController. Widgets are built from the
 * controller's metadata and from a file list that is read at construction and again in
 * refreshFiles. Both snapshotUpdated and refreshFiles rebuild every widget by re-running the
 * layout, which is why the typed name is carried across. The save buttons only send an action with
 * the typed name. Drawing reads the metadata again on each frame, so the text follows new
 * snapshots even between re-layouts.
 */
package com.pellavik.gui;

import com.pellavik.client.ClientTabletController;
import com.pellavik.config.ModConfig;
import com.pellavik.file.PrefabFileManager;
import com.pellavik.network.ConstructionTabletNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;

/**
 * The prefab tablet's HUD: its metadata, a file name box, save, clear and preview buttons, and
 * one import button per prefab file. Everything it shows comes from ClientTabletController.
 */
public final class PrefabHudScreen extends Screen {
    /**
     * Selects whose metadata ClientTabletController returns; the hand is passed along with every
     * action and import.
     */
    private final UUID tablet;
    private final InteractionHand hand;
    /**
     * Read when the screen is built and again only by refreshFiles, so files saved or removed in
     * between appear only after that call.
     */
    private List<String> files = PrefabFileManager.files();
    private EditBox name;
    /**
     * Empty text means no status line is drawn; statusError picks red over green.
     */
    private Component status = Component.m_237113_("");
    private boolean statusError;

    public PrefabHudScreen(UUID tablet, InteractionHand hand) {
        super(Component.m_237115_("gui.pellavik.hud"));
        this.tablet = tablet;
        this.hand = hand;
    }

    public UUID tabletId() {
        return tablet;
    }

    @Override
    protected void m_7856_() {
        // The typed name survives a re-layout, which every snapshot or file list update causes.
        String typed = name == null ? "" : name.m_94155_();
        // Centres a 200-wide column: on a 400-wide screen left is 100, and the paired buttons, 98
        // wide each, sit at 100 and 200 with a 2-pixel gap.
        int left = f_96543_ / 2 - 100;
        name = m_142416_(new EditBox(f_96547_, left, 80, 200, 20, Component.m_237115_("gui.pellavik.name")));
        // 96 matches PrefabFileManager's name cap, so a typed name can't be refused for length
        // alone.
        name.m_94199_(96);
        name.m_94144_(typed);
        // Save, clear and preview are enabled only while the tablet holds a structure; nothing
        // else gates them here.
        boolean stored = ClientTabletController.hasStructure(tablet);
        // SAVE sends the typed name; the server answers with the structure, which is then written here.
        button("gui.pellavik.save_nbt", left, 104, stored, () -> ClientTabletController.action(
                ConstructionTabletNetwork.Action.SAVE_NBT, hand, name.m_94155_()));
        button("gui.pellavik.save_litematic", left + 100, 104, stored, () -> ClientTabletController.action(
                ConstructionTabletNetwork.Action.SAVE_LITEMATIC, hand, name.m_94155_()));
        button("gui.pellavik.clear", left, 128, stored, () -> ClientTabletController.action(
                ConstructionTabletNetwork.Action.CLEAR, hand, ""));
        // The Preview flag turns the fourth button into cancel. The label is fixed when the layout
        // runs, so a flag change shows only after snapshotUpdated rebuilds the widgets.
        boolean preview = ClientTabletController.metadata(tablet).m_128471_("Preview");
        button(preview ? "gui.pellavik.cancel" : "gui.pellavik.preview", left + 100, 128, stored,
                () -> ClientTabletController.action(preview ? ConstructionTabletNetwork.Action.CANCEL
                        : ConstructionTabletNetwork.Action.PREVIEW, hand, ""));
        // File buttons stack 22 pixels apart under the list label at 152, so the third file's
        // button sits at 164 + 2 * 22 = 208.
        int y = 164;
        for (String file : files) {
            // Each lambda captures its own file name, so a press imports the file that was listed
            // when the layout ran.
            m_142416_(Button.m_253074_(Component.m_237113_(file),
                    pressed -> ClientTabletController.importFile(file, tablet, hand)).m_252987_(left, y, 200, 20).m_253136_());
            y += 22;
        }
    }

    /**
     * Shared by the four action buttons: a 98-wide button with a translated label, whose enabled
     * state is set after it is added.
     */
    private void button(String key, int x, int y, boolean active, Runnable action) {
        Button button = m_142416_(Button.m_253074_(Component.m_237115_(key), pressed -> action.run())
                .m_252987_(x, y, 98, 20).m_253136_());
        button.f_93623_ = active;
    }

    /** The metadata changed, so buttons that depend on it are laid out again. */
    public void snapshotUpdated() {
        // Passing the current client and dimensions keeps the size and only rebuilds the widgets
        // from fresh metadata.
        m_6575_(f_96541_, f_96543_, f_96544_);
    }

    /**
     * Only stores the message; it is drawn from the next frame on and stays until it is replaced,
     * since re-layouts don't touch it.
     */
    public void setStatus(Component message, boolean error) {
        status = message;
        statusError = error;
    }

    public void refreshFiles() {
        // Rereads the folder before rebuilding, so the import buttons match it while the layout
        // keeps the typed name.
        files = PrefabFileManager.files();
        m_6575_(f_96541_, f_96543_, f_96544_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        // Metadata is fetched on every frame rather than kept, so the drawn text follows the
        // controller without a re-layout.
        CompoundTag meta = ClientTabletController.metadata(tablet);
        if (ClientTabletController.hasStructure(tablet)) {
            graphics.m_280430_(f_96547_, Component.m_237110_("gui.pellavik.structure_name", meta.m_128461_("Name")), 20, 30, 0xFFFFFF);
            graphics.m_280430_(f_96547_, Component.m_237110_("gui.pellavik.structure_size", meta.m_128451_("SizeX"),
                    meta.m_128451_("SizeY"), meta.m_128451_("SizeZ"), meta.m_128451_("BlockCount")), 20, 42, 0xFFFFFF);
        } else {
            graphics.m_280430_(f_96547_, Component.m_237115_("gui.pellavik.empty"), 20, 30, 0xAAAAAA);
        }
        // The status line at y 58 falls between the size line at 42 and the name box at 80.
        if (!status.m_6111_().isEmpty())
            graphics.m_280430_(f_96547_, status, 20, 58, statusError ? ChatFormatting.RED.m_126665_() : ChatFormatting.GREEN.m_126665_());
        // The list label at y 152 sits just above the first file button at 164.
        graphics.m_280430_(f_96547_, Component.m_237115_(files.isEmpty() ? "gui.pellavik.no_files" : "gui.pellavik.files"),
                20, 152, 0xFFFFFF);
        // Widgets are drawn after the text, so they lie on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returns the PAUSE_HUD config value, read again on every call, so a config change applies
        // without reopening the screen.
        return ModConfig.PAUSE_HUD.get();
    }
}
