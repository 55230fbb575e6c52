/*
 * Produces the notification texts for the game's push events and manages the app's Android
 * notification channel and tray. getLocalizedMessage takes an event code string and a user, writes
 * that event's sentence in each of seven languages around the user's name, and hands them to
 * localizedMessageByCountry, which returns the one that fits the HWMLanguageIdentifier.
 * initChannels registers a single "default" channel and removeNotifications clears whatever the
 * app has shown. A shared instance is created lazily by getInstance and the class keeps no other
 * state.
 */
package com.torbenor.fightlist.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.torbenor.fightlist.enums.HWMLanguageIdentifier;
import com.torbenor.fightlist.models.HWMUser;

// PUSH NOTIFICATION TYPES
//
// 1: Challenge
// 2: Your turn to play
// 3: Partie terminée
// 5: Abandon
// 6: Relance
// 8: friend joined fightList

public class HWMNotificationManager {

    /**
     * Created by getInstance on first use and then reused; the manager has no fields of its own,
     * so every call works only from its arguments.
     */
    private static HWMNotificationManager instance;

    public static HWMNotificationManager getInstance() {
        if (instance == null)
            instance = new HWMNotificationManager();

        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////////
    private class HWMNotificationManagerLocalizedMessage {
        private String frenchMessage;
        private String englishMessage;
        private String italianMessage;
        private String spanishMessage;
        private String deutschMessage;
        private String serbianMessage;
        private String norwegianMessage;
    }

    /**
     * Registers the notification channel with id "default" at default importance; creating a
     * channel whose id already exists does not add a second channel, so calling this more than
     * once is harmless.
     */
    public void initChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = null;
        channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");
        notificationManager.createNotificationChannel(channel);

    }

    /**
     * Cancels every notification the app currently shows; a null context or a system service that
     * is not a NotificationManager makes the call do nothing.
     */
    public void removeNotifications(Context context) {
        if (context != null) {
            Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (service != null && service instanceof NotificationManager) {
                NotificationManager manager = (NotificationManager) service;
                manager.cancelAll();
            }
        }
    }


    /**
     * Same as the three-argument form, with the user taken from HWMUser.getParseCurrentUser(), so
     * the name in the text is the one of the user logged in on this device.
     */
    public String getLocalizedMessage(String pushEvent, HWMLanguageIdentifier languageIdentifier) {
        return getLocalizedMessage(pushEvent, HWMUser.getParseCurrentUser(), languageIdentifier);
    }

    /**
     * Returns "" for a null user, a null event code or any code other than "1", "2", "3", "5", "6"
     * and "8"; each known code builds all seven translations and lets localizedMessageByCountry
     * pick one, so the language identifier must not be null.
     */
    public String getLocalizedMessage(String pushEvent, HWMUser currentUser, HWMLanguageIdentifier languageIdentifier) {
        if (currentUser == null)
            return "";

        // The first name is the name placed in the texts of events 1 to 6 and in most translations
        // of event 8.
        String username = currentUser.getFirstName();

        if (pushEvent == null)
            return "";

        // Codes are compared as strings with equals, so "1" matches but " 1" or "01" fall through
        // to the empty result.
        if (pushEvent.equals("1")) {
            HWMNotificationManagerLocalizedMessage localizedMessage = new HWMNotificationManagerLocalizedMessage();
            localizedMessage.frenchMessage = username + " te défie.";
            localizedMessage.englishMessage = username + " has challenged you.";
            localizedMessage.italianMessage = username + " ti ha sfidato.";
            localizedMessage.spanishMessage = username + " te ha retado.";
            localizedMessage.deutschMessage = username + " hat dich herausgefordert.";
            localizedMessage.serbianMessage = username + " te izazvao !";
            localizedMessage.norwegianMessage = username + " har utfordret deg.";

            return localizedMessageByCountry(languageIdentifier, localizedMessage);
        } else if (pushEvent.equals("2")) {
            HWMNotificationManagerLocalizedMessage localizedMessage = new HWMNotificationManagerLocalizedMessage();
            localizedMessage.frenchMessage = username + " a fini de jouer. A ton tour !";
            localizedMessage.englishMessage = username + " just played. It’s your turn!";
            localizedMessage.italianMessage = username + " ha appena giocato. È il tuo turno!";
            localizedMessage.spanishMessage = username + " acaba de jugar. !Es tu turno!";
            localizedMessage.deutschMessage = username + " hat gerade gespielt. Jetzt bist du dran!";
            localizedMessage.serbianMessage = username + " je igrao. Ti si na redu!";
            localizedMessage.norwegianMessage = username + " spilte akkurat. Det er din tur!";

            return localizedMessageByCountry(languageIdentifier, localizedMessage);
        } else if (pushEvent.equals("3")) {
            HWMNotificationManagerLocalizedMessage localizedMessage = new HWMNotificationManagerLocalizedMessage();
            localizedMessage.frenchMessage = "Ta partie contre " + username + " est terminée. Regarde si tu as gagné!";
            localizedMessage.englishMessage = "Your results against " + username + " are out!";
            localizedMessage.italianMessage = "Vieni a vedere il tuo punteggio contro " + username;
            localizedMessage.spanishMessage = "Tus resultados contra " + username + " están registrados!";
            localizedMessage.deutschMessage = "Die Ergebnisse gegen " + username + " sind raus!";
            localizedMessage.serbianMessage = "Vasi rezultati protiv " + username + " su van!";
            localizedMessage.norwegianMessage = "Dine resultater mot " + username + " er ute!";

            return localizedMessageByCountry(languageIdentifier, localizedMessage);
        } else if (pushEvent.equals("5")) {
            HWMNotificationManagerLocalizedMessage localizedMessage = new HWMNotificationManagerLocalizedMessage();

            localizedMessage.frenchMessage = username + " a abandonné";
            localizedMessage.englishMessage = username + " gave up";
            localizedMessage.italianMessage = username + " ha abbandonato";
            localizedMessage.spanishMessage = username + " abandonó";
            localizedMessage.deutschMessage = username + " hat aufgegeben";
            localizedMessage.serbianMessage = username + " je odustao";
            localizedMessage.norwegianMessage = username + " ga opp";

            return localizedMessageByCountry(languageIdentifier, localizedMessage);
        } else if (pushEvent.equals("6")) {
            HWMNotificationManagerLocalizedMessage localizedMessage = new HWMNotificationManagerLocalizedMessage();
            localizedMessage.frenchMessage = username + " te relance !";
            // The English, Italian, Spanish, German and Norwegian texts use the name twice, while
            // the French and Serbian texts use it once.
            localizedMessage.englishMessage = username + " nudged you. Show " + username + " who’s the boss!";
            localizedMessage.italianMessage = username + " ti ha sfidato di nuovo. Fai vedere a " + username + " chi è il migliore!";
            localizedMessage.spanishMessage = username + " te ha dado un toque. !Enséñale a " + username + " quién es el jefe!";
            localizedMessage.deutschMessage = username + " hat dich angestupst. Zeig " + username + " wer der Boss ist!";
            localizedMessage.serbianMessage = username + " te izazvao ! Pokazimu ko je gazda !";
            localizedMessage.norwegianMessage = username + " poket deg. Vis " + username + " hvem som er sjefen!";

            return localizedMessageByCountry(languageIdentifier, localizedMessage);
        } else if (pushEvent.equals("8")) {
            // Only the exact string "female" switches the gendered words; null, "male", "Female"
            // or any other value gives the masculine forms.
            boolean isFemale = false;

            String gender = currentUser.getGender();
            if (gender != null) {
                if (gender.equals("female"))
                    isFemale = true;
            }
            String frenchMessage = "Ton ";
            frenchMessage += isFemale ? "amie" : "ami";
            // French and English put getFullName() in the text, while Italian, Spanish, German,
            // Serbian and Norwegian put the first name.
            frenchMessage = frenchMessage + " " + currentUser.getFullName();
            frenchMessage += " vient de rejoindre Fight List ! Viens ";
            frenchMessage += isFemale ? "la" : "le";
            frenchMessage += " défier !";
            // Example with a female user whose full name is "Ana Lee": "Your friend Ana Lee just
            // joined Fight List! Go challenge her!".
            String englishMessage = "Your friend " + currentUser.getFullName() + " just joined Fight List! Go challenge " + (isFemale ? "her" : "him") + "!";
            String italianMessage = "Il tuo ";
            italianMessage += isFemale ? "amica" : "amico";
            italianMessage += " " + username + " si é unito a Fight List! Vieni a ";
            italianMessage += isFemale ? "sfidarla" : "sfidarlo";
            italianMessage += "!";
            String spanishMessage = "!Tu ";
            spanishMessage += isFemale ? "amiga" : "amigo";
            spanishMessage = spanishMessage + " " + username + " se acaba de unir a Fight List! !Inicia el reto!";
            String deutschMessage = "";
            deutschMessage += isFemale ? "Deine Freundin" : "Dein Freund";
            deutschMessage = deutschMessage + " " + username + " ist gerade Fight List ist beigetreten! Fordere ";
            deutschMessage += isFemale ? "sie" : "ihn";
            deutschMessage += " heraus!";
            // The Serbian text has no feminine variant, so it reads the same whatever the gender.
            String serbianMessage = "Tvoj prijatelj " + username + " je stigao na Fight List-u ! Izazovi ga !";
            String norwegianMessage = "Din venn " + username + " har nå startet med Fight List! Kom og utfordre ";
            norwegianMessage += isFemale ? "henne" : "ham";
            norwegianMessage += "!";

            HWMNotificationManagerLocalizedMessage localizedMessage = new HWMNotificationManagerLocalizedMessage();
            localizedMessage.frenchMessage = frenchMessage;
            localizedMessage.englishMessage = englishMessage;
            localizedMessage.italianMessage = italianMessage;
            localizedMessage.spanishMessage = spanishMessage;
            localizedMessage.deutschMessage = deutschMessage;
            localizedMessage.serbianMessage = serbianMessage;
            localizedMessage.norwegianMessage = norwegianMessage;

            return localizedMessageByCountry(languageIdentifier, localizedMessage);

        }

        // Reached by any code not handled above, including codes 4 and 7.
        return "";
    }

    /**
     * Maps every French-speaking variant to the French text and every English and Spanish variant
     * to its text; Italian, German, Serbian and Norwegian each have one case, and switching on a
     * null identifier throws NullPointerException.
     */
    private String localizedMessageByCountry(HWMLanguageIdentifier languageIdentifier, HWMNotificationManagerLocalizedMessage localizedMessage) {
        switch (languageIdentifier) {
            case HWMLanguageFrenchCanadian:
            case HWMLanguageFrench:
            case HWMLanguageBelgian:
            case HWMLanguageSwiss:
                return localizedMessage.frenchMessage;
            case HWMLanguageItalian:
                return localizedMessage.italianMessage;
            case HWMLanguageEnglish:
            case HWMLanguageBritishEnglish:
            case HWMLanguageAmericanEnglish:
            case HWMLanguageEnglishCanadian:
            case HWMLanguageAustralian:
            case HWMLanguageSingaporean:
            case HWMLanguageNewZealand:
                return localizedMessage.englishMessage;
            case HWMLanguageAmericanSpanish:
            case HWMLanguageEuropeanSpanish:
            case HWMLanguageSpanish:
                return localizedMessage.spanishMessage;
            case HWMLanguageDeutsch:
                return localizedMessage.deutschMessage;
            case HWMLanguageSrpski:
                return localizedMessage.serbianMessage;
            case HWMLanguageNorsk:
                return localizedMessage.norwegianMessage;
        }

        // Any identifier not listed in the switch falls back to the English text.
        return localizedMessage.englishMessage;
    }
}
