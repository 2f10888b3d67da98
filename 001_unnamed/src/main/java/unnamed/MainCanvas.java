package unnamed;

/**
 * Holds every screen as a field. Other classes reach them through instance2.
 */
public final class MainCanvas extends MainCanvas2 {

    public EmailScreen contactForm;
    public LoginPage accountForm;
    public ProfileScreen profileForm;
    public SymbolPickerScreen aboutForm;
    public HelpScreen alertManager;
    public TemplateScreen helpForm;
    public BlockScreen blockForm;
    public NotifyScreen notifyForm;
    public StatusSettingsForm presenceForm;
    public MainScreen statusForm;
    public SplashPage loginForm;
    public MainMenuScreen mainMenu;
    public CameraScreen fileForm;
    public MainMenuScreen2 listForm;
    public MediaPlayerScreen historyForm;
    public ChatScreen chatForm;
    public static MainCanvas instance2;
    public InviteScreen voiceForm;
    public EmoticonPicker cameraForm;
    public SettingsForm settingsForm;
    public SelectionStore menuController;

    public MainCanvas() {
        // Set first, so forms built later can reach the canvas through instance2.
        instance2 = this;
        repaint();
    }

    /**
     * These fields stay null until this runs, and soft-key handlers such as GroupSettingsForm's
     * depend on settingsForm. Only loginForm is added as a child here.
     */
    public final void initForms() {
        loginForm = new SplashPage(1, 0, 0, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth);
        loginForm.setBounds(0, 0, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth);
        accountForm = new LoginPage(2, 3, barHeight, MainCanvas2.canvasHeight - 6, MainCanvas2.canvasWidth - barHeight);
        aboutForm = new SymbolPickerScreen(3, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        // SettingsForm loads the saved settings while it is being built.
        settingsForm = new SettingsForm(4, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        alertManager = new HelpScreen(5, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        blockForm = new BlockScreen(6, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        mainMenu = new MainMenuScreen(7, 0, 3, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - 3);
        listForm = new MainMenuScreen2(8, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        historyForm = new MediaPlayerScreen(8, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        chatForm = new ChatScreen(10, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        cameraForm = new EmoticonPicker(11, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        presenceForm = new StatusSettingsForm(12, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        helpForm = new TemplateScreen(13, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        profileForm = new ProfileScreen(14, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        fileForm = new CameraScreen(15, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        notifyForm = new NotifyScreen(16, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        contactForm = new EmailScreen(17, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        voiceForm = new InviteScreen(18, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        statusForm = new MainScreen(19, 0, barHeight, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth - barHeight);
        // Must follow mainMenu, whose label it takes.
        menuController = new SelectionStore(mainMenu.nameLabel);
        addChild(loginForm);
    }
}
