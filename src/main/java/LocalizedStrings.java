/**
 * Holds one string table per language, all indexed by the STR_ ids below. getString reads the
 * table chosen by GameCanvas.language. The tables are static but only filled by the
 * constructor, so getString throws NullPointerException until an instance has been built.
 */
public class LocalizedStrings {

	/**
	 * Counter that hands out the STR_ ids. Static initializers run in textual order, so each
	 * constant below takes the current value and then increments it: STR_ENGLISH gets 0,
	 * STR_FRENCH 1, and so on down to STR_SAVING_DATA at 51. Inserting, removing or reordering a
	 * constant shifts every id after it. Inside this class that is harmless, because every table
	 * is indexed through the same constants. Any id stored elsewhere as a raw number would then
	 * point at a different string.
	 */
	private static short nextIndex = 0;

    /**
     * The five language-name ids also line up with the language numbers: English 0, French 1,
     * German 2, Spanish 3, Italian 4. These are the same values getString tests against
     * GameCanvas.language, so moving these constants breaks that match.
     */
    public static final short STR_ENGLISH = nextIndex++;
    public static final short STR_FRENCH = nextIndex++;
    public static final short STR_GERMAN = nextIndex++;
    public static final short STR_SPANISH = nextIndex++;
    public static final short STR_ITALIAN = nextIndex++;

    /**
     * A single space, held as its own entry and identical in every table.
     */
    public static final short STR_SPACE = nextIndex++;

    /**
     * Softkey and menu-command labels, ids 6 to 13. French, Spanish and Italian give QUIT and EXIT
     * the same word. The ids stay distinct, so either label can later be changed alone.
     */
    public static final short STR_OK = nextIndex++;
    public static final short STR_NEXT = nextIndex++;
    public static final short STR_PAUSE = nextIndex++;
    public static final short STR_BACK = nextIndex++;
    public static final short STR_QUIT = nextIndex++;
    public static final short STR_EXIT = nextIndex++;
    public static final short STR_CLEAR = nextIndex++;
    public static final short STR_CONTINUE = nextIndex++;

    /**
     * Main-menu entries, ids 14 to 19.
     */
    public static final short STR_NEW_GAME = nextIndex++;
    public static final short STR_GAME_OPTIONS = nextIndex++;
    public static final short STR_INSTRUCTIONS = nextIndex++;
    public static final short STR_SETTINGS = nextIndex++;
    public static final short STR_HIGH_SCORES = nextIndex++;
    public static final short STR_ABOUT = nextIndex++;

    public static final short STR_VIEW_HIGH_SCORES = nextIndex++;
    public static final short STR_CLEAR_HIGH_SCORES = nextIndex++;

    /**
     * Confirmation prompt and its two answers, ids 22 to 24.
     */
    public static final short STR_ARE_YOU_SURE = nextIndex++;
    public static final short STR_NO = nextIndex++;
    public static final short STR_YES = nextIndex++;

    /**
     * Settings labels and the two values shown beside them, ids 25 to 28.
     */
    public static final short STR_SOUND = nextIndex++;
    public static final short STR_VIBRATION = nextIndex++;
    public static final short STR_OFF = nextIndex++;
    public static final short STR_ON = nextIndex++;

    public static final short STR_HOW_TO_PLAY = nextIndex++;
    public static final short STR_CONTROLS = nextIndex++;

    /**
     * Instruction and control-key texts come in pairs, one pair per game. Each game's how-to-play
     * entry is followed by its key list, so the two sit on adjacent ids: 31 and 32, 33 and 34, 35
     * and 36.
     */
    public static final short STR_HOW_TO_PLAY_PADDLE = nextIndex++;
    public static final short STR_CONTROLS_PADDLE_KEYS = nextIndex++;
    public static final short STR_HOW_TO_PLAY_ASTEROIDS = nextIndex++;
    public static final short STR_CONTROLS_ASTEROIDS_KEYS = nextIndex++;
    public static final short STR_HOW_TO_PLAY_PONG = nextIndex++;
    public static final short STR_CONTROLS_PONG_KEYS = nextIndex++;

    /**
     * Name-entry prompt, whose second line names the keys to use, and the credits text. The
     * credits are the only entry whose content depends on the constructor's versionNumber.
     */
    public static final short STR_ENTER_NAME = nextIndex++;
    public static final short STR_CREDITS = nextIndex++;

    /**
     * Result-screen words. The winner label ends in a colon in all five tables; the name that
     * follows it is not part of the entry.
     */
    public static final short STR_GAME_OVER = nextIndex++;
    public static final short STR_WINNER = nextIndex++;

    /**
     * Names for the two sides of a match. French writes the computer side as "I.A." and German as
     * "Computer", while the other tables keep "CPU".
     */
    public static final short STR_CPU = nextIndex++;
    public static final short STR_PLAYER = nextIndex++;

    /**
     * Display names for the four paddle-game modes, ids 43 to 46.
     */
    public static final short STR_MODE_DOUBLE = nextIndex++;
    public static final short STR_MODE_CAVITY = nextIndex++;
    public static final short STR_MODE_PROGRESSIVE = nextIndex++;
    public static final short STR_MODE_CLASSIC = nextIndex++;

    public static final short STR_GET_READY = nextIndex++;
    public static final short STR_CONGRATULATIONS = nextIndex++;
    public static final short STR_COMPLETE = nextIndex++;

    /**
     * Texts for the save wait, ids 50 and 51, the last two ids handed out.
     */
    public static final short STR_PLEASE_WAIT = nextIndex++;
    public static final short STR_SAVING_DATA = nextIndex++;

    /**
     * Total number of ids, 52, read after the last increment. Every table is allocated with
     * exactly this length, so getString's bounds check against a table's length is the same as a
     * check against this count.
     */
    private static final short STRING_COUNT = nextIndex;

    /**
     * Tables are static and shared by all instances. Only the constructor assigns them, and each
     * new instance replaces all five with freshly built arrays.
     */
    private static String[] englishStrings;
    private static String[] frenchStrings;
    private static String[] germanStrings;
    private static String[] spanishStrings;
    private static String[] italianStrings;


    /**
     * Builds all five tables up front, so a later change of GameCanvas.language needs no rebuild.
     * versionNumber is passed to every builder, and only the credits text uses it; a null value
     * leaves the version line out.
     */
    LocalizedStrings (String locale,String encoding, String versionNumber)
    {
        // The order of these calls does not affect the result. Each builder reads only the
        // constants and versionNumber and writes into a new array of its own.
        englishStrings = buildEnglishStrings(versionNumber);
        frenchStrings = buildFrenchStrings(versionNumber);
        germanStrings = buildGermanStrings(versionNumber);
        spanishStrings = buildSpanishStrings(versionNumber);
        italianStrings = buildItalianStrings(versionNumber);
    }


    /**
     * Fills the English table. Every builder follows the same pattern: allocate STRING_COUNT
     * slots, assign one string per id, and return the array. An id that a builder leaves
     * unassigned stays null, and getString returns null for it in that language.
     */
    private String[] buildEnglishStrings(String versionNumber) {

        // Sized from STRING_COUNT rather than a literal, so a new constant gets a slot
        // automatically. The new id still needs an assignment here and in the other four builders.
        String[] tmp = new String[STRING_COUNT];

        // Language names are written in their own language and are identical in all five tables. A
        // language list therefore reads the same whichever table is active.
        tmp[STR_ENGLISH] = "English";
        tmp[STR_GERMAN] = "Deutsch";
        tmp[STR_ITALIAN] = "Italiano";
        tmp[STR_SPANISH] = "Español";
        tmp[STR_FRENCH] = "Français";
        // Same single space in all five tables.
        tmp[STR_SPACE] = " ";

        tmp[STR_OK] = "OK";
        tmp[STR_NEXT] = "Next";
        tmp[STR_PAUSE] = "Pause";
        tmp[STR_BACK] = "Back";
        tmp[STR_QUIT] = "Quit";
        tmp[STR_EXIT] = "Exit";
        tmp[STR_CLEAR] = "Clear";
        tmp[STR_CONTINUE] = "Continue";

        tmp[STR_NEW_GAME] = "New Game";
        tmp[STR_GAME_OPTIONS] = "Game Options";
        tmp[STR_INSTRUCTIONS] = "Instructions";
        tmp[STR_SETTINGS] = "Settings";
        tmp[STR_HIGH_SCORES] = "High Scores";
        tmp[STR_ABOUT] = "About";
        
        tmp[STR_VIEW_HIGH_SCORES] = "View High Scores";
        tmp[STR_CLEAR_HIGH_SCORES] = "Clear High Scores";

        tmp[STR_ARE_YOU_SURE] = "Are you sure?";
        tmp[STR_NO] = "No";
        tmp[STR_YES] = "Yes";

        tmp[STR_SOUND] = "Sound";
        tmp[STR_VIBRATION] = "Vibration";
        tmp[STR_OFF] = "Off";
        tmp[STR_ON] = "On";

        tmp[STR_HOW_TO_PLAY] = "How To Play";
        tmp[STR_CONTROLS] = "Controls";

        // Multi-line texts use "\n" for line breaks and "\n\n" for blank lines between sections.
        // The mode names inside this text are separate literals from the STR_MODE_ entries, so
        // renaming a mode means editing both places.
        tmp[STR_HOW_TO_PLAY_PADDLE] = "Move your paddle left and right to hit the ball and destroy the bricks at the top of the screen.\n\nGAME MODES\n\nDouble - Use two bats and two balls for double the fun!\n\nCavity - Free and use the balls trapped in the bricks.\n\nProgressive - The bricks will steadily advance down the screen - destroy them before they reach the bottom!\n\nClassic - Traditional Breakout.";
        tmp[STR_HOW_TO_PLAY_ASTEROIDS] = "Shoot the asteroids and UFOs on screen, avoiding debris and enemy fire. Use your shields wisely!";
        tmp[STR_HOW_TO_PLAY_PONG] = "Move your paddle up and down the screen, making sure the ball doesn't go out of play.\n\nTry to score against your opponent!";

        // Shared tails for the three control texts. The first tail ends in a blank line, so the
        // pause hint below it follows after a gap.
        final String dpad = "(The D-Pad can also be used if available)\n\n";
        final String pause = "Left softkey = Pause";

        // Each control text is the key list, a blank line, and then the two shared tails. For the
        // paddle game this gives "4 = Left\n6 = Right\n\n(The D-Pad can also be used if
        // available)\n\nLeft softkey = Pause".
        tmp[STR_CONTROLS_PADDLE_KEYS] = "4 = Left\n6 = Right\n\n" + dpad + pause;
        tmp[STR_CONTROLS_ASTEROIDS_KEYS] = "4 = Rotate Left\n6 = Rotate Right\n5 = Fire\n2 = Thrust\n8 = Shield\n\n" + dpad + pause;
        tmp[STR_CONTROLS_PONG_KEYS] = "2 = Up\n8 = Down\n\n" + dpad + pause;

        tmp[STR_ENTER_NAME] = "Enter your name\nUse cursor keys";
        // The credits text is one concatenated literal. When versionNumber is null, nothing is
        // appended. Otherwise two line breaks, "v", the version string and the fixed suffix "
        // r0.36" follow, so versionNumber "abc" makes the text end in "\n\nvabc r0.36".
        tmp[STR_CREDITS] =
                "Published by Brightleaf.\n"
                +"For further information please go to:\n"
                +"www.publisher.example/games\n\n"
                +"Developed by Harbor Studio\n\n"
                +"Produced by Alan Porter and Brian Ellis\n\n"
                +"Super Breakout & Pong programmed by Carl Dawson\n\n"
                +"Asteroids Deluxe programmed by Derek Moss\n\n"
                +"Front end effects programmed by Evan Reid\n\n"
                +"Music by Frank Cole\n\n"
                +"Brightleaf Producers:\n"
                +"Gary Lowe\n"
                +"Henry Stone\n"
                +"Ian Wells\n\n"
                +"Atari Legends: Vol 3 - comprising Asteroids\u00ae Deluxe(TM), Super Breakout\u00ae and Pong\u00ae\n\n"
                +"\u00a9 2005 Atari, Inc. Atari and the Atari logo are the trademarks of Atari, Inc.\n\n"
                +"All Rights Reserved. Produced and published by Brightleaf under license from Atari."
                + (versionNumber == null ? "" : "\n\nv" + versionNumber + " r0.36");
        tmp[STR_GAME_OVER] = "GAME OVER";
        tmp[STR_WINNER] = "Winner:";

        tmp[STR_CPU] = "CPU";
        tmp[STR_PLAYER] = "Player";

        tmp[STR_MODE_DOUBLE] = "Double";
        tmp[STR_MODE_CAVITY] = "Cavity";
        tmp[STR_MODE_PROGRESSIVE] = "Progressive";
        tmp[STR_MODE_CLASSIC] = "Classic";

        tmp[STR_GET_READY] = "Get Ready";
        tmp[STR_CONGRATULATIONS] = "Congratulations";
        tmp[STR_COMPLETE] = "Complete";

        tmp[STR_PLEASE_WAIT] = "Please wait";
        tmp[STR_SAVING_DATA] = "Saving data...";

        return tmp;
    }


    /**
     * French table, with the same slots as the English one. The order of the assignments does not
     * matter, because each line writes only its own id.
     */
    private String[] buildFrenchStrings(String versionNumber) {
        
        String[] tmp = new String[STRING_COUNT];
        
        tmp[STR_ENGLISH] = "English";
        tmp[STR_GERMAN] = "Deutsch";
        tmp[STR_ITALIAN] = "Italiano";
        tmp[STR_SPANISH] = "Español";
        tmp[STR_FRENCH] = "Français";
        tmp[STR_SPACE] = " ";

        tmp[STR_OK] = "OK";
        tmp[STR_NEXT] = "Suivant";
        tmp[STR_PAUSE] = "Pause";
        tmp[STR_BACK] = "Retour";
        tmp[STR_QUIT] = "Quitter";
        tmp[STR_EXIT] = "Quitter";
        tmp[STR_CLEAR] = "Terminer";
        tmp[STR_CONTINUE] = "Continuer";

        tmp[STR_NEW_GAME] = "Nouvelle partie";
        tmp[STR_GAME_OPTIONS] = "Options";
        tmp[STR_INSTRUCTIONS] = "Instructions";
        tmp[STR_SETTINGS] = "Réglages";
        tmp[STR_HIGH_SCORES] = "Meilleurs Scores";
        tmp[STR_ABOUT] = "À propos";

        tmp[STR_VIEW_HIGH_SCORES] = "Voir Meilleurs Scores";
        tmp[STR_CLEAR_HIGH_SCORES] = "Effacer Meilleurs Scores";

        tmp[STR_ARE_YOU_SURE] = "Confirmer ?";
        tmp[STR_NO] = "Non";
        tmp[STR_YES] = "Oui";
        
        tmp[STR_SOUND] = "Son";
        tmp[STR_VIBRATION] = "Vibration";
        // STR_OFF and STR_ON use the same words as STR_NO and STR_YES here. They remain separate
        // ids, so editing one pair leaves the other unchanged.
        tmp[STR_OFF] = "Non";
        tmp[STR_ON] = "Oui";

        tmp[STR_HOW_TO_PLAY] = "Comment jouer";
        tmp[STR_CONTROLS] = "Commandes";

        tmp[STR_HOW_TO_PLAY_PADDLE] = "Dirigez votre palet vers la gauche ou vers la droite pour frapper la balle et détruire les briques (qui se trouvent en haut de l' écran).\n\nMODES DE JEU\n\nDouble - Avec deux palets et deux balles on s' amuse deux fois plus!\n\nCavité - Libérez et utilisez les balles coincées entre les briques.\n\nProgressif - Les briques descendent peu à peu du haut de l' écran  - détruisez-les avant qu'elles n' arrivent en bas!\n\nClassique - Breakout traditionnel.";
        tmp[STR_HOW_TO_PLAY_ASTEROIDS] = "Détruisez les astéroïdes et les OVNIS, tout en évitant les débris. Attention au tir de l' ennemi! Utilisez votre bouclier sagement!";
        tmp[STR_HOW_TO_PLAY_PONG] = "Dirigez votre palet vers le haut ou vers le bas de l' écran pour éviter que la balle ne sorte.\n\nEssayez de marquer contre l' adversaire!";

        final String dpad = "(Le pavé directionnel peut être utilisé si disponible)\n\n";
        final String pause = "Touche de sélection gauche = Pause";
        
        tmp[STR_CONTROLS_PADDLE_KEYS] = "4 = Gauche\n6 = Droite\n\n" + dpad + pause;
        tmp[STR_CONTROLS_ASTEROIDS_KEYS] = "4 = Rotation gauche\n6 = Rotation droite\n5 = Feu\n2 = Accélérer\n8 = Bouclier\n\n" + dpad + pause;
        tmp[STR_CONTROLS_PONG_KEYS] = "2 = Haut\n8 = Bas\n\n" + dpad + pause;

        tmp[STR_ENTER_NAME] = "Entrez votre nom\nUtilisez Tches fléchées";
        tmp[STR_CREDITS] =
                "Edité par Brightleaf.\n"
                +"Pour plus d' informations, veuillez visiter:\n"
                +"www.publisher.example/games\n\n"
                +"Développé par Harbor Studio\n\n"
                +"Produit par Alan Porter et Brian Ellis\n\n"
                +"Super Breakout & Pong programmés par Carl Dawson\n\n"
                +" Asteroids Deluxe programmé par Derek Moss\n\n"
                +"Effets menus programmés par Evan Reid\n\n"
                +"Musique par Frank Cole\n\n"
                +"Producteurs pour Brightleaf:\n"
                +"Gary Lowe\n"
                +"Henry Stone\n"
                +"Ian Wells\n\n"
                +"Atari Legends: Vol 3 - comprend : Asteroids\u00ae Deluxe(TM), Super Breakout\u00ae et Pong\u00ae\n\n"
                +"© 2005 Atari, Inc. Atari et le logo Atari sont des marques déposées d' Atari, Inc.\n\n"
                +"Tous droits réservés. Produit et édité par Brightleaf sous licence d' Atari."
                + (versionNumber == null ? "" : "\n\nv" + versionNumber + " r0.36");
        tmp[STR_GAME_OVER] = "PARTIE TERMINÉE";
        tmp[STR_WINNER] = "Vainqueur:";

        tmp[STR_CPU] = "I.A.";
        tmp[STR_PLAYER] = "Joueur";

        tmp[STR_MODE_DOUBLE] = "Double";
        tmp[STR_MODE_CAVITY] = "Cavité";
        tmp[STR_MODE_PROGRESSIVE] = "Progressif";
        tmp[STR_MODE_CLASSIC] = "Classique";

        tmp[STR_GET_READY] = "Préparez-vous";
        tmp[STR_CONGRATULATIONS] = "Félicitations";
        tmp[STR_COMPLETE] = "Terminé";

        tmp[STR_PLEASE_WAIT] = "Patientez...";
        tmp[STR_SAVING_DATA] = "Sauvegarde...";
        
        return tmp;
    }


    /**
     * German table, with the same slots and layout as the English one.
     */
    private String[] buildGermanStrings(String versionNumber) {
        String[] tmp = new String[STRING_COUNT];

        tmp[STR_ENGLISH] = "English";
        tmp[STR_GERMAN] = "Deutsch";
        tmp[STR_ITALIAN] = "Italiano";
        tmp[STR_SPANISH] = "Español";
        tmp[STR_FRENCH] = "Français";
        tmp[STR_SPACE] = " ";

        tmp[STR_OK] = "OK";
        tmp[STR_NEXT] = "Weiter";
        tmp[STR_PAUSE] = "Pause";
        tmp[STR_BACK] = "Zurück";
        tmp[STR_QUIT] = "Beenden";
        tmp[STR_EXIT] = "Verlassen";
        tmp[STR_CLEAR] = "Löschen";
        tmp[STR_CONTINUE] = "Fortsetzen";

        tmp[STR_NEW_GAME] = "Neues Spiel";
        tmp[STR_GAME_OPTIONS] = "Spieloptionen";
        tmp[STR_INSTRUCTIONS] = "Anleitungen";
        tmp[STR_SETTINGS] = "Einstellungen";
        tmp[STR_HIGH_SCORES] = "Rekorde";
        tmp[STR_ABOUT] = "Über das Spiel";

        tmp[STR_VIEW_HIGH_SCORES] = "Rekorde ansehen";
        tmp[STR_CLEAR_HIGH_SCORES] = "Rekorde löschen";

        tmp[STR_ARE_YOU_SURE] = "Bist du dir sicher?";
        tmp[STR_NO] = "Nein";
        tmp[STR_YES] = "Ja";

        tmp[STR_SOUND] = "Musik";
        tmp[STR_VIBRATION] = "Vibration";
        tmp[STR_OFF] = "Aus";
        tmp[STR_ON] = "Ein";

        tmp[STR_HOW_TO_PLAY] = "So wird gespielt";
        tmp[STR_CONTROLS] = "Steuerung";

        tmp[STR_HOW_TO_PLAY_PADDLE] = "Bewege deinen Schläger nach links und rechts, um den Ball zu treffen und die Steine am oberen Bildschirmrand zu zerstören.\n\nSPIELARTEN\n\nDoppel - Nutze zwei Schläger und zwei Bälle, um den Spass zu verdoppeln!\n\nHohlraum - Befreie und nutze die eingesperrten Bälle in den Steinen.\n\nFortgeschrittene - Auf dem Bildschirm dringen die Steine kontinuierlich nach unten vor - zerstöre sie bevor sie den Boden erreichen!\n\nKlassisch - Traditionelles Breakout";
        tmp[STR_HOW_TO_PLAY_ASTEROIDS] = "Schiesse die Asteroiden und Ufos auf dem Bildschirm ab. Vermeide Trümmer und feindliches Feuer. Nutze deine Panzerung mit Bedacht.";
        tmp[STR_HOW_TO_PLAY_PONG] = "Bewege deinen Schläger nach oben und unten auf dem Bildschirm. Pass auf, dass der Ball nicht aus dem Spielfeld geht.\n\nVersuche gegen deinen Gegner zu punkten!";
      
        // Shared tails for the German control texts, joined to each key list the same way as in
        // the English table.
        final String dpad = "(Die Steuertaste kann auch genutzt werden, falls sie verfügbar ist)\n\n";
        final String pause = "Linke Anhaltetaste = Pause";
        
        tmp[STR_CONTROLS_PADDLE_KEYS] = "4 = links\n6 = rechts\n\n" + dpad + pause;
        tmp[STR_CONTROLS_ASTEROIDS_KEYS] = "4 = nach links drehen\n6 = nach rechts drehen\n5 = Feuern\n2 = Schubkraft\n8 = Panzerung\n\n" + dpad + pause;
        tmp[STR_CONTROLS_PONG_KEYS] = "2 = nach oben\n8 = nach unten\n\n" + dpad + pause;

        tmp[STR_ENTER_NAME] = "Gib deinen Namen ein\nVerwende die Cursortasten";
        tmp[STR_CREDITS] =
                "Veröffentlicht von Brightleaf.\n"
                +"Für weitere Informationen gehe bitte auf:\n"
                +"www.publisher.example/games\n\n"
                +"Entwickelt von Harbor Studio\n\n"
                +"Produziert von Alan Porter und Brian Ellis\n\n"
                +"Super Breakout & Pong programmiert von Carl Dawson\n\n"
                +"Asteroids Deluxe programmiert von Derek Moss\n\n"
                +"Front End Effekte programmiert von Evan Reid\n\n"
                +"Musik von Frank Cole\n\n"
                +"Brightleaf Produzenten\n\n"
                +"Gary Lowe\n"
                +"Henry Stone\n"
                +"Ian Wells\n\n"
                +"Atari Legends: Vol 3 - enthält Asteroids\u00ae Deluxe(TM), Super Breakout\u00ae und Pong\u00ae\n\n"
                +"© 2005 Atari, Inc. Atari und das Atari Logo sind eingetragene Warenzeichen von  Atari, Inc.\n\n"
                +"Alle Rechte vorbehalten. Produziert und veröffentlicht von Brightleaf unter Lizenz von Atari."
                + (versionNumber == null ? "" : "\n\nv" + versionNumber + " r0.36");
        tmp[STR_GAME_OVER] = "SPIELENDE";
        tmp[STR_WINNER] = "Gewinner:";

        tmp[STR_CPU] = "Computer";
        tmp[STR_PLAYER] = "Spieler";

        tmp[STR_MODE_DOUBLE] = "Doppel";
        tmp[STR_MODE_CAVITY] = "Hohlraum";
        tmp[STR_MODE_PROGRESSIVE] = "Fortgeschrittene";
        tmp[STR_MODE_CLASSIC] = "Klassisch";

        tmp[STR_GET_READY] = "Mach dich bereit";
        tmp[STR_CONGRATULATIONS] = "Glückwunsch";
        tmp[STR_COMPLETE] = "Vollständig";

        tmp[STR_PLEASE_WAIT] = "Bitte warten\u00a0...";
        tmp[STR_SAVING_DATA] = "Daten werden gespeichert ...";

        return tmp;
    }


    /**
     * Spanish table, with the same slots and layout as the English one. Here the OK label is a
     * full word rather than "OK".
     */
    private String[] buildSpanishStrings(String versionNumber) {
        String[] tmp = new String[STRING_COUNT];

        tmp[STR_ENGLISH] = "English";
        tmp[STR_GERMAN] = "Deutsch";
        tmp[STR_ITALIAN] = "Italiano";
        tmp[STR_SPANISH] = "Español";
        tmp[STR_FRENCH] = "Français";
        tmp[STR_SPACE] = " ";

        tmp[STR_OK] = "Aceptar";
        tmp[STR_NEXT] = "Siguiente";
        tmp[STR_PAUSE] = "Pausa";
        tmp[STR_BACK] = "Atrás";
        tmp[STR_QUIT] = "Salir";
        tmp[STR_EXIT] = "Salir";
        tmp[STR_CLEAR] = "Borrar";
        tmp[STR_CONTINUE] = "Continuar";

        tmp[STR_NEW_GAME] = "Nueva partida";
        tmp[STR_GAME_OPTIONS] = "Opciones";
        tmp[STR_INSTRUCTIONS] = "Instrucciones";
        tmp[STR_SETTINGS] = "Ajustes";
        tmp[STR_HIGH_SCORES] = "Récords";
        tmp[STR_ABOUT] = "Información";

        tmp[STR_VIEW_HIGH_SCORES] = "Ver récords";
        tmp[STR_CLEAR_HIGH_SCORES] = "Borrar récords";

        tmp[STR_ARE_YOU_SURE] = "¿Estás seguro/a?";
        tmp[STR_NO] = "No";
        tmp[STR_YES] = "Sí";

        tmp[STR_SOUND] = "Sonido";
        tmp[STR_VIBRATION] = "Vibración";
        tmp[STR_OFF] = "No";
        tmp[STR_ON] = "Sí";

        tmp[STR_HOW_TO_PLAY] = "Cómo jugar";
        tmp[STR_CONTROLS] = "Controles";

        tmp[STR_HOW_TO_PLAY_PADDLE] = "Mueve tu pala de izquierda a derecha para golpear la bola y destruir los bloques situados en la parte superior de la pantalla.\n\nTIPOS DE PARTIDA\n\nDoble - Usa dos palas y dos bolas para conseguir el doble de acción.\n\nCavidad - Libera y usa las dos bolas atrapadas entre los bloques.\n\nProgresiva - Los bloques avanzarán constantemente hacia la parte inferior de la pantalla. ¡Destrúyelos antes de que te alcancen!\n\nClásica - Juega al tradicional Breakout.";
        tmp[STR_HOW_TO_PLAY_ASTEROIDS] = "Dispara a los asteroides y ovnis evitando el fuego enemigo y la destrucción de tu nave. ¡Usa tus escudos sabiamente!";
        tmp[STR_HOW_TO_PLAY_PONG] = "Golpea la pelota con tu pala,  asegurándote de que ésta no sale de la zona de juego.\n\n¡Intenta puntuar contra tu oponente!";

        final String dpad = "(Puedes usar el panel direccional si está disponible)\n\n";
        // Unlike the other tables, this pause hint contains a line break. Every Spanish control
        // text therefore ends in two lines instead of one.
        final String pause = "Tecla de selección\nizquierda = pausa";
        
        tmp[STR_CONTROLS_PADDLE_KEYS] = "4 = izquierda\n6 = derecha\n\n" + dpad + pause;
        tmp[STR_CONTROLS_ASTEROIDS_KEYS] = "4 = rotar izquierda\n6 = rotar derecha\n5 = disparar\n2 = avanzar\n8 = escudo\n\n" + dpad + pause;
        tmp[STR_CONTROLS_PONG_KEYS] = "2 = arriba\n8 = abajo\n\n" + dpad + pause;

        tmp[STR_ENTER_NAME] = "Introduce tu nombre\nUsa las teclas de dirección";
        tmp[STR_CREDITS] =
                "Publicado por Brightleaf.\n"
                +"Para más información ve a:\n"
                +"www.publisher.example/games\n\n"
                +"Desarrollado por Harbor Studio\n\n"
                +"Producido por Alan Porter y Brian Ellis\n\n"
                +"Super Breakout y Pong programado por Carl Dawson\n\n"
                +"Asteroids Deluxe programado por Derek Moss\n\n"
                +"Efectos de los menús programados por Evan Reid\n\n"
                +"Música por Frank Cole\n\n"
                +"Productores de Brightleaf:\n"
                +"Gary Lowe\n"
                +"Henry Stone\n"
                +"Ian Wells\n\n"
                +"Atari Legends: Vol 3 - incluye Asteroids\u00ae Deluxe(TM), Super Breakout\u00ae y Pong\u00ae\n\n"
                +"© 2005 Atari, Inc. Atari y el logotipo de Atari son marcas registradas de Atari, Inc.\n\n"
                +"Todos los Derechos Reservados. Producido y publicado por Brightleaf bajo licencia de Atari."
                + (versionNumber == null ? "" : "\n\nv" + versionNumber + " r0.36");
        tmp[STR_GAME_OVER] = "FIN DE PARTIDA";
        tmp[STR_WINNER] = "Ganador:";

        tmp[STR_CPU] = "CPU";
        tmp[STR_PLAYER] = "Jugador";

        tmp[STR_MODE_DOUBLE] = "Doble";
        tmp[STR_MODE_CAVITY] = "Cavidad";
        tmp[STR_MODE_PROGRESSIVE] = "Progresiva";
        tmp[STR_MODE_CLASSIC] = "Clásica";

        tmp[STR_GET_READY] = "PREPARADO";
        tmp[STR_CONGRATULATIONS] = "¡FELICIDADES!";
        tmp[STR_COMPLETE] = "Completada";

        tmp[STR_PLEASE_WAIT] = "Espera";
        tmp[STR_SAVING_DATA] = "Guardando datos...";

        return tmp;
    }


    /**
     * Italian table, with the same slots and layout as the English one. Here STR_HIGH_SCORES and
     * STR_VIEW_HIGH_SCORES hold the same text.
     */
    private String[] buildItalianStrings(String versionNumber) {
        String[] tmp = new String[STRING_COUNT];

        tmp[STR_ENGLISH] = "English";
        tmp[STR_GERMAN] = "Deutsch";
        tmp[STR_ITALIAN] = "Italiano";
        tmp[STR_SPANISH] = "Español";
        tmp[STR_FRENCH] = "Français";
        tmp[STR_SPACE] = " ";

        tmp[STR_OK] = "OK";
        tmp[STR_NEXT] = "Avanti";
        tmp[STR_PAUSE] = "Pausa";
        tmp[STR_BACK] = "Indietro";
        tmp[STR_QUIT] = "Esci";
        tmp[STR_EXIT] = "Esci";
        tmp[STR_CLEAR] = "Elimina";
        tmp[STR_CONTINUE] = "Continua";

        tmp[STR_NEW_GAME] = "Nuova partita";
        tmp[STR_GAME_OPTIONS] = "Opzioni di Gioco";
        tmp[STR_INSTRUCTIONS] = "Istruzioni";
        tmp[STR_SETTINGS] = "Impostazioni";
        tmp[STR_HIGH_SCORES] = "Record";
        tmp[STR_ABOUT] = "Informazioni";

        tmp[STR_VIEW_HIGH_SCORES] = "Record";
        tmp[STR_CLEAR_HIGH_SCORES] = "Elimina Record";

        tmp[STR_ARE_YOU_SURE] = "Sicuro?";
        tmp[STR_NO] = "No";
        tmp[STR_YES] = "Sì";

        tmp[STR_SOUND] = "Audio";
        tmp[STR_VIBRATION] = "Vibrazione";
        tmp[STR_OFF] = "No";
        tmp[STR_ON] = "Sì";

        tmp[STR_HOW_TO_PLAY] = "Come giocare";
        tmp[STR_CONTROLS] = "Comandi";

        tmp[STR_HOW_TO_PLAY_PADDLE] = "Muovi la barra a destra e a sinistra per colpire la pallina e distruggere i mattoncini, che si trovano sulla parte alta dello schermo.\n\nMODALITÀ DI GIOCO\n\nDOPPIA - Usa due barre e due palline per un divertimento doppio!\n\nCAVITÀ - Libera ed usa le palline intrappolate fra i mattoncini\n\nPROGRESSIVA - I mattoncini avanzeranno costantemente verso la parte bassa dello schermo - distruggili prima che raggiungano il fondo!\n\nCLASSICA - Breakout tradizionale";
        tmp[STR_HOW_TO_PLAY_ASTEROIDS] = "Spara agli asteroidi ed agli UFO sullo schermo, evitando i detriti ed il fuoco nemico. Usa i tuoi scudi saggiamente!";
        tmp[STR_HOW_TO_PLAY_PONG] = "Muovi la tua barra in alto ed in basso sullo schermo, assicurandoti che la pallina non esca dal gioco.\n\nProva a battere il tuo avversario!";

        final String dpad = "(È possibile usare i tasti direzionali se disponibili)\n\n";
        final String pause = "Tasto funzione sinistro = Pausa";
        
        tmp[STR_CONTROLS_PADDLE_KEYS] = "4 = Sinistra\n6 = Destra\n\n" + dpad + pause;
        tmp[STR_CONTROLS_ASTEROIDS_KEYS] = "4 = Ruota a sinistra\n6 = Ruota a destra\n5 = Fuoco\n2 = Razzi direzionali\n8 = Scudo\n\n" + dpad + pause;
        tmp[STR_CONTROLS_PONG_KEYS] = "2 = Su\n8 = Giù\n\n" + dpad + pause;

        tmp[STR_ENTER_NAME] = "Inserisci nome\nUsa i tasti freccia";
        tmp[STR_CREDITS] =
                "Realizzato da Brightleaf.\n"
                +"Per ulteriori informazioni consulta il sito:\n"
                +"www.publisher.example/games\n\n"
                +"Sviluppato da Harbor Studio\n\n"
                +"Prodotto da Alan Porter e Brian Ellis\n\n"
                +"Super Breakout & Pong programmati da Carl Dawson\n\n"
                +"Asteroids Deluxe programmato da Derek Moss\n\n"
                +"Effetti speciali dei menu programmati da Evan Reid\n\n"
                +"Musiche di Frank Cole\n\n"
                +"Produttori Brightleaf:\n"
                +"Gary Lowe\n"
                +"Henry Stone\n"
                +"Ian Wells\n\n"
                +"Atari Legends: Vol 3 - costituito da Asteroids\u00ae Deluxe(TM), Super Breakout\u00ae e Pong\u00ae\n\n"
                +"© 2005 Atari, Inc. Atari ed il logo Atari sono marchi registrati della Atari, Inc.\n\n"
                +"Tutti i diritti riservati. Prodotto e pubblicato da Brightleaf sotto licenza della Atari."
                + (versionNumber == null ? "" : "\n\nv" + versionNumber + " r0.36");
        tmp[STR_GAME_OVER] = "FINE PARTITA";
        tmp[STR_WINNER] = "Vincitore:";

        tmp[STR_CPU] = "CPU";
        tmp[STR_PLAYER] = "Giocatore";

        // The Italian mode names carry a leading word, so these entries are longer than in the
        // other tables. They also differ from the upper-case mode names inside the Italian
        // how-to-play text.
        tmp[STR_MODE_DOUBLE] = "Modalità doppia";
        tmp[STR_MODE_CAVITY] = "Modalità cavità";
        tmp[STR_MODE_PROGRESSIVE] = "Modalità progressiva";
        tmp[STR_MODE_CLASSIC] = "Modalità classica";

        tmp[STR_GET_READY] = "Preparati";
        tmp[STR_CONGRATULATIONS] = "Congratulazioni";
        tmp[STR_COMPLETE] = "Completata";

        tmp[STR_PLEASE_WAIT] = "Attendere";
        tmp[STR_SAVING_DATA] = "Salvataggio...";

        return tmp;
    }

    /**
     * Looks up id in the table for the current GameCanvas.language. The language is read on every
     * call, so a change of language takes effect on the next lookup without rebuilding anything.
     * id is an int, so the short STR_ constants widen to it with no cast.
     */
    public static String getString(int id) {

		String[] strArray;
		
		// Pick the table for the current language; any other value falls back to French.
		if (GameCanvas.language == 0) {
			strArray = englishStrings;
		} else if (GameCanvas.language == 3) {
			strArray = spanishStrings;
		} else if (GameCanvas.language == 4) {
			strArray = italianStrings;
		} else if (GameCanvas.language == 2) {
			strArray = germanStrings;
		} else {
			strArray = frenchStrings;
		}

		// Out-of-range ids give null instead of an exception. With 52 entries, id 51 returns the
		// saving-data text, while 52 or -1 returns null. Callers that draw the result need to
		// handle null.
		return (id >= 0 && id < strArray.length ? strArray[id] : null);
	}
}
