/*
 * Builds a fixed, ordered catalogue of release entries, each one a Version object holding a label,
 * a short comment and a detail text. A static initializer fills one shared static list when the
 * class is first initialized, appending the entries one after another. The static accessors all
 * read that same list: getVersions hands the list itself to callers, while getCurrentVersion and
 * getVersion both take its last element. The entry appended last is therefore treated as the
 * current one. List position decides this, and nothing reads the text of a label to decide it.
 */
package org.project.trunks.webform;

import java.util.ArrayList;

/**
 * Gestion de version 
 */
public class Version {
    
    /** Liste des versions <String libelle, String commentaire, String detail> */
    private static final ArrayList versions = new ArrayList();

    static {
	    // This is index 0 of the list. Each add appends at the end, so the order of the calls in
	    // this block is the order callers later see through getVersions. Whichever add runs last
	    // becomes the object returned by getCurrentVersion. Java completes this static block
	    // before any static method of the class can run, so no getter can see a half-filled list.
	    // This call passes three arguments, so label, comment and detail are kept as three
	    // separate texts.
	    versions.add(new Version("V 1.0 (23/07/2003)", "Cr\u00e9ation du mod\u00e8le", "Cr\u00e9ation du mod\u00e8le et du projet Java"));
	    // This is a three-argument entry whose detail is longer than its comment. getCommentaire
	    // returns the short text and getDetail the longer one. Once both are given, neither getter
	    // falls back on the other.
	    versions.add(new Version("V 1.1 (24/07/2003)", "Mise en place de StandardList", "Liste/grille g\u00e9n\u00e9rique StandardList + list.xml + standardListPage.jsp"));
	    // Labels are free text that this class never parses, compares or validates. The number and
	    // bracketed text inside them matter only to human readers. Every lookup in this file goes
	    // by list position alone.
	    versions.add(new Version("V 1.2 (26/07/2003)", "Mise en place de Form", "Formulaire g\u00e9n\u00e9rique Form + form.xml + standardFormPage.jsp"));
	    // This is the fourth entry, at index 3. If the block ended here, size() would be 4, and
	    // getCurrentVersion would read get(4 - 1), which is get(3), this object.
	    versions.add(new Version("V 1.3 (27/07/2003)", "Mise en place de FormList", "Gestion de tous les Form sur une page - liste d\u00e9roulante pour choisi un \u00e9l\u00e9ment"));
	    versions.add(new Version("V 1.4 (28/07/2003)", "Mise en place de EditList", "Grille \u00e9ditable EditList + list.xml + editListPage.jsp"));
	    // This label has three numeric parts where earlier ones have two. Nothing here sorts or
	    // compares labels, so the entry's place is simply the point at which its add runs.
	    versions.add(new Version("V 1.4.1 (02/08/2003)", "Footer d'ajout pour EditList", "Footer d'ajout pour les grilles \u00e9ditables"));
	    versions.add(new Version("V 1.4.2 (03/08/2003)", "Ajout par popup pour EditList", "Ajout par popup pour les grilles \u00e9ditables"));
	    versions.add(new Version("V 1.4.3 (05/08/2003)", "Form en popup pour EditList", "Formulaire en popup pour les grilles \u00e9ditables"));
	    // This is the first entry built with the two-argument constructor. That constructor
	    // forwards the comment as the detail as well. For this entry, getCommentaire and getDetail
	    // return the same String object.
	    versions.add(new Version("V 1.5 (08/08/2003)", "Validation g\u00e9n\u00e9riques"));
	    // The comma inside this comment is plain text. Neither the constructor nor any getter
	    // splits strings, so the whole phrase is one comment and also the detail.
	    versions.add(new Version("V 1.6 (13/08/2003)", "Gestion du tri des listes, Tri m\u00e9moire"));
	    versions.add(new Version("V 1.7 (14/08/2003)", "Int\u00e9gration de crit\u00e8res de recherche pour les listes"));
	    versions.add(new Version("V 1.8 (15/08/2003)", "Int\u00e9gration de crit\u00e8res de recherche personnalis\u00e9 pour les listes"));
	    versions.add(new Version("V 2.0 (20/08/2003)", "Gestion du multinguisme"));
	    // Names such as UserSession.history in this text are only characters in a string. Nothing
	    // in this class resolves or checks them, and renaming that code would leave this entry
	    // unchanged.
	    versions.add(new Version("V 2.1 (25/08/2003)", "Gestion de la navigation entre formulaires UserSession.history, gestion des back, etc."));
	    // This call spans three source lines. Its three string arguments are still passed as one
	    // label, one comment and one detail, in that order. The constructor is chosen only by the
	    // number of arguments, not by how the call is laid out.
	    versions.add(new Version("V 2.2 (29/08/2003)", 
		    "Notion de LINK_DETAIL : gestion g\u00e9n\u00e9rique d'association 1-N", 
		    "Association 1-N g\u00e9r\u00e9e g\u00e9n\u00e9riquement, exemple association de r\u00f4les utilisateur"));
	    // Consecutive entries keep their insertion order even when their labels share a leading
	    // number. This entry sits at a lower index than the two that follow it.
	    versions.add(new Version("V 3.0.1 (02/09/2003)", "Gestion de rapport g\u00e9n\u00e9rique PDF"));
	    versions.add(new Version("V 3.0.2 (03/09/2003)", "Gestion de rapport g\u00e9n\u00e9rique RTF"));
	    versions.add(new Version("V 3.0.3 (04/09/2003)", "Gestion de rapport g\u00e9n\u00e9rique Excel"));
	    versions.add(new Version("V 3.1 (10/09/2003)", "Gestion des WebForm en lecteur seule si l'utilisateur n'a pas acc\u00e8s"));
	    // The detail contains angle brackets, single quotes and plus signs. They are stored as
	    // plain characters with no escaping or markup handling in this class, and getDetail
	    // returns them unchanged.
	    versions.add(new Version("V 4.0.1 (18/12/2003)", 
		    "Possibilit\u00e9 de d\u00e9finir un Objet personnalis\u00e9 pour une Liste : LIST_OBJECT", 
		    "<LIST ID='' LIST_OBJECT='' + org.project.trunks.project.data.XXXXX + association \u00c3\u00a0 d\u00e9finir dans data_object.properties"));
	    versions.add(new Version("V 4.0.2 (19/12/2003)", 
		    "Possibilit\u00e9 de d\u00e9finir un Objet personnalis\u00e9 pour un Form : FORM_OBJECT", 
		    "<FORM ID='' FORM_OBJECT='' + org.project.trunks.project.data.XXXXX + association \u00c3\u00a0 d\u00e9finir dans data_object.properties"));
	    versions.add(new Version("V 4.0.3 (20/12/2003)", 
		    "Possibilit\u00e9 de d\u00e9finir un Objet personnalis\u00e9 pour un D\u00e9tail : DETAIL_OBJECT", 
		    "<DETAIL ID='' DETAIL_OBJECT='' + org.project.trunks.project.data.XXXXX + association \u00c3\u00a0 d\u00e9finir dans data_object.properties"));
	    // This is a two-argument entry, so its detail is this same comment string.
	    versions.add(new Version("V 4.1.1 (04/04/2004)", "D\u00e9pendances entre Fields, Filtrage du combo par rapport \u00e0 une autre"));
	    versions.add(new Version("V 4.1.2 (05/04/2004)", "D\u00e9pendances entre Fields, Pr\u00e9-remplissage d'un champ par rapport \u00e0 un autre"));
	    versions.add(new Version("V 4.2 (13/05/2004)", "Gestion de tooltips - Tooltip sur le champ ou sur l'en-t\u00c3\u00aate d'une grille"));
	    versions.add(new Version("V 4.3 (19/06/2004)", "Gestion de DATA_SUFFIX et DATA_PREFIX pour un champ"));
	    // This two-argument call is split over two lines. The single long string becomes both the
	    // comment and the detail, because the two-argument constructor passes it on twice.
	    versions.add(new Version("V 4.4 (20/06/2004)", 
		    "MasterList - Gestion de plusieurs listes sur la m\u00eame page - Une seule liste est affich\u00e9e \u00e0 la fois, via une liste d\u00e9roulante on choisit la liste."));
	    versions.add(new Version("V 4.5.1 (24/07/2004)", "Gestion des sommes par colonne"));
	    versions.add(new Version("V 4.5.2 (26/07/2004)", "Gestion de somme globale - Libell\u00e9e et plac\u00e9e dans un footer"));
	    versions.add(new Version("V 4.6 (03/08/2004)", "Int\u00e9gration de champs autocomplete"));
	    // The comment lists a class, a descriptor and a page. All three are text only, and no code
	    // here loads or checks them.
	    versions.add(new Version("V 4.7 (05/08/2004)", "TreeView g\u00e9n\u00e9rique - Classe TreeView + treeView.xml + standardTreeViewPage.jsp"));
	    versions.add(new Version("V 5.0.1 (09/08/2004)", "Gestion de l'h\u00e9ritage de List"));
	    versions.add(new Version("V 5.0.2 (09/08/2004)", "Gestion de l'h\u00e9ritage de form"));
	    // This is a three-argument entry in which the comment is a short name and the detail is a
	    // full sentence. The two are kept apart.
	    versions.add(new Version("V 5.1 (19/12/2004)", 
		    "Notion de ForeingField", 
		    "Champ de texte aliment\u00e9 par un liste 'foreign', on peut d\u00e9finir une liste de champs ramen\u00e9s par un choix dans cette liste"));
	    // In this three-argument entry the detail names attribute keys in capitals. To this class
	    // they are ordinary characters in the stored string.
	    versions.add(new Version("V 5.2 (02/02/2005)", 
		    "Gestion de styles particuliers pour les champs d'une grille", 
		    "CLASS_NAME et CLASS_NAME_MANAGER_FIELD Style particulier pour un champ en fonction de sa valeur ou de la valeur d'un autre champ"));
	    // Comment and detail sit on the same source line here. There are still three arguments,
	    // which selects the constructor that keeps the two texts apart.
	    versions.add(new Version("V 5.3 (06/03/2005)", "Possibilit\u00e9 de trier la liste en r\u00e9\u00e9xecutant la requ\u00eate (DB_SORT)", "Ex\u00e9cuter le tri en base de donn\u00e9es"));
	    // This label is also used by the next entry. The list is an ArrayList, which accepts
	    // duplicates, and this class never searches by label. Both entries stay in the list, and
	    // only their order tells them apart.
	    versions.add(new Version("V 6.0.1 (09/06/2006)", "Form Details en onglets"));
	    // This entry has the same label as the one just above, one index later. If nothing
	    // followed it, this one, not its twin, would be returned as current.
	    versions.add(new Version("V 6.0.1 (14/06/2006)", "Master-Details en onglets"));
	    versions.add(new Version("V 6.1 (09/08/2006)", "Crit\u00e8res de recherche par d\u00e9faut"));
	    versions.add(new Version("V 6.2 (19/08/2006)", "Possibilit\u00e9 de placer des CUSTOM_BUTTONS"));
	    versions.add(new Version("V 6.3 (04/12/2007)", "Possibilit\u00e9 de placer un CUSTOM_CONTEXT"));
	    // The angle bracket and quotes in this two-argument comment end up in both the comment and
	    // the detail, since the same string fills both fields.
	    versions.add(new Version("V 6.4 (06/12/2007)", "Notion de propri\u00e9t\u00e9s personnalis\u00e9es <WEBFORM ID='' CUSTOM_PROPERTIES=''"));
	    // This two-argument call is written over two lines. There is only one text argument, so
	    // comment and detail are the same string.
	    versions.add(new Version("V 6.5 (03/01/2008)", 
		    "Possibilit\u00e9 d'ouvrir un DETAIL \u00e0 partir d'une Liste, Nouvelle action OPEN_DETAIL=XXXX"));
	    // The detail names several files and a count in parentheses. As with every entry, these
	    // are plain characters stored as given.
	    versions.add(new Version("V 6.6 (04/02/2008)", 
		    "standardFormPage.jsp - Proportion label/value en CSS", 
		    "Proportion label/value en CSS : form_content.jsp(x2) + style.css (formLabel/formValue)"));
	    // This is a three-argument entry whose comment and detail describe the same item in
	    // different words. getCommentaire and getDetail return different strings here.
	    versions.add(new Version("V 7.0 (16/02/2008)", 
		    "UserSesssion permet de g\u00e9rer l'acc\u00e8s en RW \u00e0 un WebForm, un Row voir un Field", 
		    "Nouvelles m\u00e9thodes surchargeables pour g\u00e9rer un acc\u00e8s \u00e0 un WebForm, Row, Field"));
	    versions.add(new Version("V 7.1 (23/03/2008)", 
		    "Am\u00e9lioration des TreeView - Ruptures dynamiques", 
		    "Ruptures dynamiques genre barre de regroupement dans Outlook"));
	    versions.add(new Version("V 7.2 (12/04/2008)", 
		    "Am\u00e9lioration des master-details - D\u00e9tails Fiche PK=FK(FormLayout)", 
		    "Un detail pr\u00e9sent\u00e9 sous forme de fiche - masterListDetail_FormLayoutPage.jsp"));
	    versions.add(new Version("V 7.3 (13/04/2008)", 
		    "Am\u00e9lioration des master-details - D\u00e9tails de d\u00e9tails", 
		    "Un detail peut lui-m\u00eame \u00eatre un master"));
	    versions.add(new Version("V 7.4 (15/04/2008)", "Meilleure gestion des RetrieveField"));
	    versions.add(new Version("V 7.5 (23/04/2008)", 
		    "Notion de DETAIL_RW", 
		    "Un detail peut \u00eatre en lecture seule -> s'il est inclus, il ne fera pas l'objet d'un delete automatique"));
	    versions.add(new Version("V 7.6 (02/05/2008)", 
		    "Possibilit\u00e9 de tri dans les TreeView", 
		    "Un TreeView peut \u00eatre tri\u00e9. Chaque rupture peut \u00eatre tri\u00e9e + un et une seule colonne de la grille principale"));
	    // The detail puts configuration values in single quotes. Inside a double-quoted Java
	    // literal a single quote is an ordinary character and needs no escaping.
	    versions.add(new Version("V 7.6.1 (10/05/2008)", 
		    "Correction de l'ajout multiple", 
		    "G\u00e9rer correctement le MULTIPLE='CUSTOM' et les champs SEQ='TRUE' - voir EditList.add"));
	    versions.add(new Version("V 7.7 (11/05/2008)", "Gestion des histogrammes", "Colonnes de type BAR"));
	    // This is a three-argument entry. Its detail names a method, and that name is stored as
	    // text without being checked.
	    versions.add(new Version("V 7.7.1 (04/06/2008)", "StandardList.preTreatment", "M\u00e9thode appel\u00e9e dans ListServlet.loadList"));
	    versions.add(new Version("V 7.7.2 (04/07/2008)", "ListServlet.pageResizing", "Nouveau membre de StandardList, hasPageResizer"));
	    versions.add(new Version("V 7.8.0 (04/07/2008)", 
		    "org.project.trunks.filter.ThreadLocalFilter", 
		    "Permet de mettre dans un thread singleton local, la request de fa\u00c3\u00a7on \u00e0 la r\u00e9cuperer partout ailleurs."));
	    // The comment begins with a tag in braces, while later entries use square brackets. Both
	    // are part of the string, because Version has no separate field for a category.
	    versions.add(new Version("V 7.8.1 (16/07/2008)", 
		    "{Evolution} Form.postInitForm, Form.openMasterFormDetail, ListServlet.openMasterListDetail - appel de Detail.postTreatment", 
		    "Dans le cas d'un master Form, appel de la m\u00e9thode postTreatment du Detail \u00e0 charger"));
	    // In this entry the detail repeats a method name with its parameter list, parentheses
	    // included. Those characters are stored literally.
	    versions.add(new Version("V 7.8.2 (16/07/2008)", "StandardList.changePageSize", "StandardList.changePageSize(page_size, request, response)"));
	    // Comment and detail are written as two identical string literals. Java interns identical
	    // literals to one String instance, so this entry ends up like a two-argument one:
	    // getCommentaire and getDetail return the same object.
	    versions.add(new Version("V 7.8.3 (18/07/2008)", 
		    "Form.save, ne sauver les details que s'ils sont en DETAIL_RW", 
		    "Form.save, ne sauver les details que s'ils sont en DETAIL_RW"));
	    // This two-argument call spans two lines, so its detail is this comment.
	    versions.add(new Version("V 7.8.4 (24/08/2008)", 
		    "Possibilit\u00e9 d'ouvrir un FORM nomm\u00e9 \u00e0 partir d'une Liste, Nouvelle action OPEN_FORM=XXXX"));
	    versions.add(new Version("V 7.8.5 (31/08/2008)", 
		    "Action ajax g\u00e9n\u00e9rique \u00e0 partir d'un champ", 
		    "Field.Ajax_action, gestGeneralForm.js, gestStandardList.js, form_field_hidden_info.jsp, list_field_hidden_info.jsp, form_content.jsp"));
	    versions.add(new Version("V 7.8.6 (04/09/2008)", 
		    "Gestion des champs BLOB", 
		    "Gestion des champs BLOB \u00e0 l'insert - WebForm.buildInsert, WebForm.getRowFieldsParameter"));
	    versions.add(new Version("V 7.8.7 (17/09/2008)", 
		    "Gestion du ON_DELETE_CASCADE r\u00e9cursif", 
		    "Voir fonction WebForm.deleteDetails"));
	    versions.add(new Version("V 7.8.8 (20/09/2008)", 
		    "Possibilit\u00e9 de choisir les champs \u00e0 afficher dans une liste", 
		    "Possibilit\u00e9 de choisir les champs \u00e0 afficher dans une liste - List.chooseVisibleFields"));
	    // The bracketed word at the start of the comment is ordinary text. This class does not
	    // separate it out, so a caller that wants that tag must take it from the returned string.
	    versions.add(new Version("V 7.8.9 (21/10/2008)", 
		    "[Correction] Form.process -> \u00e9valuer request.getAttribute('NAVIGATION.FROM_ITEM')", 
		    "Il ne faut pas recharger les LinkDetails quand on revient sur le Form"));
	    versions.add(new Version("V 7.8.10 (30/10/2008)", 
		    "[Correction] EditList.setAllFieldsValue -> Tenir compte du flag GestPageChanged d'un champ", 
		    "if (hasChanged && baseField.isGestPageChanged()) tr.setModifiedState()"));
	    // The detail is joined from two literals with +. Both are compile-time constants, so the
	    // compiler folds them into a single string, and the entry still holds one detail value.
	    versions.add(new Version("V 7.8.11 (30/10/2008)", 
		    "[Am\u00e9lioration] Gestion des caract\u00e8res sp\u00e9ciaux non iso-8859-1, ex : \u00e2\u0082\u00ac", 
		    "1. ThreadLocalFilter.doFilter - request.setCharacterEncoding('windows-1252'); -- "
			    + "2. html_head_includes.jsp : response.setContentType('text/html;charset=windows-1252');"));
	    versions.add(new Version("V 7.8.12 (30/10/2008)", 
		    "[Am\u00e9lioration] Gestion des combo d\u00e9pendantes dans les SearchField", 
		    "Voir WebForm.initFields - SearchField.clone FieldAttributes"));
	    versions.add(new Version("V 7.8.13 (11/11/2008)", 
		    "[Am\u00e9lioration] Export XML : ajout des infos NR_ROW, FIRST_ROW et LAST_ROW", 
		    "Voir les diff\u00e9rents WebForm impl\u00e9mentant cette m\u00e9thode."));
	    // The comment and the detail's only literal share one source line. They are still two
	    // distinct arguments, split at the comma between them.
	    versions.add(new Version("V 7.8.14 (21/11/2008)", 
		    "[Am\u00e9lioration] Ecrans Form et Liste - Le bouton Save est maintenant de type submit", "Voir form_buttons.jsp et list_buttons."));
	    versions.add(new Version("V 7.8.15 (22/11/2008)", 
		    "[Am\u00e9lioration] Ecran Liste - Gestion du keypress sur les crit\u00e8res de recherche : lancement de la recherche", 
		    "Voir list_criteria.jsp."));
	    versions.add(new Version("V 7.8.16 (04/12/2008)", 
		    "[Gestion des erreurs] Signaler plus proprement lorsque un acc\u00e8s est fait \u00e0 un webform d\u00e9pil\u00e9", 
		    "Voir FormServlet.java et ListServlet.java"));
	    versions.add(new Version("V 7.8.17 (08/12/2008)", 
		    "[Gestion des refresh] Rafra\u00eechissement d'une page master-details", 
		    "Voir ListServlet.dispatchListAfterAction"));
	    versions.add(new Version("V 7.8.17 (08/12/2008)", 
		    "[Gestion des refresh] Rafra\u00eessement complet d'une page master-details \u00e0 partir d'une popup ouverte pour le detail", 
		    "Voir ListServlet.closePopupPostTreatment"));
	    versions.add(new Version("V 7.8.18 (19/12/2008)", 
		    "[Gestion des refresh] Form - nouvel attribut RELOAD_AFTER_SAVE", 
		    "Voir Form.bReloadAfterSave"));
	    // Here the comment, rather than the detail, is joined from two literals across two lines.
	    // The result is one comment string with no separator added at the join.
	    versions.add(new Version("V 7.9 (22/12/2008)", 
		    "[Am\u00e9lioration] Rechargement complet d'un Foreign field si modification du record s\u00e9lectionn\u00e9 via "
			    + "un formulaire ouvert \u00e0 partir de la foreign list", 
		    "Voir Form.reloadForeignFieldFromDB"));
	    // The label and the comment share one line, and the detail follows on the next. Only the
	    // argument count matters, and there are three.
	    versions.add(new Version("V 7.9.1 (24/12/2008)", "[Correction] ListServlet.dispatchListAfterAction", 
		    "Voir dispatchListAfterAction - ajout du param\u00e8tre action (=contexte d'appel)"));
	    versions.add(new Version("V 7.10 (02/01/2009)", "[Am\u00e9lioration] ListServlet.OPEN_BLOB", "Nouvelle action g\u00e9n\u00e9rique * mise \u00e0 jour nsi-mfr"));
	    versions.add(new Version("V 7.10.1 (05/01/2009)", 
		    "[Am\u00e9lioration] GenericUserSession.getCurrentPage", "GenericUserSession.getCurrentPage"));
	    // This detail is joined from two literals. The first ends with a comma and a space, and
	    // that space keeps the words of the two pieces apart, because concatenation inserts
	    // nothing between them.
	    versions.add(new Version("V 7.10.2 (09/01/2009)", 
		    "[Am\u00e9lioration] List.retrieveAll", 
		    "Nouvelle action RETRIEVE_ALL, modif de list_message.jsp, nouveau style retrieveAll, "
			    + "nouvelle traduction LBL_RETRIEVE_ALL"));
	    // Label, comment and detail all sit on one line. This is still the three-argument form,
	    // with three distinct texts.
	    versions.add(new Version("V 7.10.3 (23/01/2009)", "[Am\u00e9lioration] List.refreshList", "Nouvelle action REFRESH, voir ListServlet"));
	    versions.add(new Version("V 7.10.4 (24/01/2009)", 
		    "[Am\u00e9lioration] WebForm.oneShotOnLoadEvent", 
		    "Nouvel \u00e9v\u00e9nement oneShotOnLoadEvent d\u00e9clench\u00e9 une et une seule fois au onLoad de la page, voir all webForm.jsp"));
	    versions.add(new Version("V 7.10.5 (01/02/2009)", 
		    "[Am\u00e9lioration] dateSelection : gestion des heures/minutes", "Modification des JSP + JS * mise \u00e0 jour nsi-mfr"));
	    versions.add(new Version("V 7.10.6 (11/03/2009)", 
		    "[Nouveaut\u00e9] StandardList & Form : exportXmlWithDetail (r\u00e9cursif)", 
		    "exportXmlWithDetail (r\u00e9cursif)"));
	    versions.add(new Version("V 7.10.7 (06/04/2009)", 
		    "[Nouveaut\u00e9] StandardList - Utiliser les fl\u00e8ches multidirectionnelles pour passer d'un champ \u00e0 l'autre d'une m\u00eame colonne", 
		    "Nouvelle version de nsi-mfr (onKeyDownEvent), gestStandardList.js, form et list_field_text.jsp"));
	    versions.add(new Version("V 7.10.8 (10/04/2009)", 
		    "[Nouveaut\u00e9] StandardList - Gestion optionnelle en cookie du page resizer", 
		    "Voir StandardList.initList et StandardList.changePageSize"));
	    versions.add(new Version("V 7.10.9 (11/04/2009)", 
		    "[Nouveaut\u00e9] FormServlet - Ouverture d'un formulaire \u00e0 partir d'un autre formulaire", 
		    "openFormFromForm - Voir gestFormular.js et FormServlet"));
	    // This comment and this detail differ only by the bracketed prefix. They are two different
	    // strings, so getCommentaire and getDetail do not return the same object.
	    versions.add(new Version("V 7.10.10 (22/04/2009)", "[Nouveaut\u00e9] Gestion d'un param\u00e8tre request POP_HISTORY", 
		    "Gestion d'un param\u00e8tre request POP_HISTORY"));
	    versions.add(new Version("V 7.10.11 (24/04/2009)", 
		    "[Am\u00e9lioration] Meilleur gestion des pre et post treatment + preDetailTreatment", 
		    "Ces fonctions sont maintenant appel\u00e9es lorsque les detail sont charg\u00e9s."));
	    // The detail is joined from four literals. Each piece except the last ends with a space,
	    // so the joined text reads as one run of words.
	    versions.add(new Version("V 7.10.12 (26/04/2009)", 
		    "[Am\u00e9lioration] Diverses am\u00e9liorations", 
		    "WebForm-utilities (getContextField(), etc.), gestion disabled/readonly des textarea "
			    + "en popup (form/list_textarea_popup.jsp), gestion des messages d'erreur lorsqu'une grille ne contient "
			    + "qu'une ligne (gestStandardList.js), ne g\u00e9rer une combo obligatoire que si elle contient 2 \u00e9l\u00e9ments (voir validFormFields (list+form))"));
	    // The detail ends with a trailing space. The constructor stores it untrimmed, and
	    // getDetail returns it with that space.
	    versions.add(new Version("V 7.11 (28/04/2009)", 
		    "[Nouveaut\u00e9] Gestion des details de details pour un master form", 
		    "masterFormDetails.jsp (currentDetail.getJspPage()?ID_WEBFORM_DISPATCHED=...) + FormServlet.openMasterFormDetail "));
	    versions.add(new Version("V 7.12 (29/04/2009)", 
		    "[Nouveaut\u00e9] Gestion des blobs \u00e0 l'insertion d'un row -Footer d'ajout", 
		    "WebFormDBManager.insertRow : traitement par d\u00e9faut ou par une classe sp\u00e9cifique appel\u00e9e via une interface"));
	    versions.add(new Version("V 7.12.1 (04/05/2009)", 
		    "[Am\u00e9lioration] Sauvegarde des details inclus dans un EditList voire Detail", 
		    "EditList.saveDetailsToDB + WebForm, fonctions communes \u00e0 Form et EditList"));
	    // The comment ends with a space and the detail starts with one. Both are kept exactly as
	    // written, because no trimming happens anywhere in this class.
	    versions.add(new Version("V 7.12.2 (05/05/2009)", 
		    "[Nouveaut\u00e9] ListServlet.OpenForm -> peut-\u00eatre Open NEW Form ", 
		    " si loadSelectedForm ne charge rien, passer en mode ajout - gestion des details-form 1-1"));
	    versions.add(new Version("V 7.12.3 (05/05/2009)", 
		    "[Nouveaut\u00e9] Chargement des details inclus apr\u00e8s l'ajout", 
		    "Form.add -> loadDetailsIncluded"));
	    versions.add(new Version("V 7.13 (31/05/2009)", 
		    "[Nouveaut\u00e9] Possibilit\u00e9 de d\u00e9finir un webForm dans un autre fichier XML que celui par d\u00e9faut", 
		    "WebFormManager.get__XXX__XmlObject"));
	    versions.add(new Version("V 7.13.1 (11/06/2009)", 
		    "[Correction] ActionServlet - Appeler specialTreatmentForHistory apr\u00e8s le preProcess", 
		    "FormServlet, ListServlet, InitServlet, etc."));
	    versions.add(new Version("V 7.14 (12/06/2009)", 
		    "[Am\u00e9lioration] Gestion am\u00e9lior\u00e9e des foreign fields (ajout \u00e0 la vol\u00e9e et foreign add )", 
		    "Voir ListServlet + FormServlet + StandardList.idField_forForeign_add"));
	    versions.add(new Version("V 7.14.1 (14/06/2009)", 
		    "[Nouveaut\u00e9] A l'ouverture de l'\u00e9cran, s\u00e9lection du premier enregistrement", 
		    "Voir StandardList.ynSelectFirstMaster, StandardList.postTreatment"));
	    versions.add(new Version("V 7.15 (28/06/2009)", 
		    "[Nouveaut\u00e9] Page d'administration pour diffuser un message \u00e0 tous les utilisateurs connect\u00e9s", 
		    "Singleton WebappManager, servlet webappManagerServlet, webappManagerPage.jsp, web.xml"));
	    versions.add(new Version("V 7.15.1 (13/07/2009)", 
		    "[Correction] Rechargement de la liste dans la m\u00e9thode process bien que la liste soit en START_LOADING=FALSE", 
		    "StandartList.java - ajout d'une propri\u00e9t\u00e9 bhasSearchDone + modif des fonctions process et search"));
	    versions.add(new Version("V 7.15.2 (13/07/2009)", 
		    "[Am\u00e9lioration] Gestion am\u00e9lior\u00e9e des searchField, utilisation de #SYSDATE# dans la DEFAULT_SEARCH_VALUE", 
		    "WebFieldHelper.java"));
	    versions.add(new Version("V 7.15.3 (16/07/2009)", "[Am\u00e9lioration] M\u00e9thode pour (re)charger une row", 
		    "StandardList.loadRowFromDB, WebFormDBManager.fillRow"));
	    versions.add(new Version("V 7.16 (10/08/2009)", 
		    "[Nouveaut\u00e9] Page d'administration pour mettre \u00e0 jour une web-app (jsp, images, js, etc. mais les fichiers n\u00e9cessitant un r\u00e9d\u00e9marrage)", 
		    "Servlet webappManagerServlet, webappUpdaterPage.jsp"));
	    versions.add(new Version("V 7.17 (18/08/2009)", 
		    "[Nouveaut\u00e9] Int\u00e9gration de la derni\u00e8re version de la librairie NSI-MFR : DBCP", 
		    "Possibilit\u00e9 d'utiliser un pool de connexions DBCP"));
	    // Here the comment is a single literal, and the detail is joined from two literals on the
	    // lines that follow. The tag-like text inside the detail is plain characters.
	    versions.add(new Version("V 7.17.1 (19/08/2009)", 
		    "[Nouveaut\u00e9] Deux nouvelles JSP : editList_ et standardList_forJspInclude.jsp",
		    "JSP \u00e0 inclure en <jsp:include avec les param\u00e8tres \u00e0 leur passer, "
		    + "permet d'\u00e9viter une erreur JSP 'code too large for try statement'"));
	    // The comment and detail literals here are identical. As with any identical literals, they
	    // refer to one interned String, so both getters return the same object.
	    versions.add(new Version("V 7.17.2 (21/08/2009)", 
		    "[Am\u00e9lioration] ajout d'un ID dans le bouton de selection des dates : form_field_text.jsp , list_field_text.jsp", 
		    "[Am\u00e9lioration] ajout d'un ID dans le bouton de selection des dates : form_field_text.jsp , list_field_text.jsp"));
	    // Unlike the previous entry, this comment and this detail differ in the case of one
	    // letter. They are separate strings, and an equality check between them would fail.
	    versions.add(new Version("V 7.17.3 (21/08/2009)", 
		    "[Am\u00e9lioration] Ajout d'un span autour du bouton de s\u00e9lection des dates : form_field_text.jsp , list_field_text.jsp", 
		    "[Am\u00e9lioration] ajout d'un span autour du bouton de s\u00e9lection des dates : form_field_text.jsp , list_field_text.jsp"));
	    // The comment and detail are two identical literals, so both fields refer to the same
	    // interned string.
	    versions.add(new Version("V 7.17.4 (07/09/2009)", 
		    "[Nouveaut\u00e9] Option d'export d'un webform, fonctionne comme +- report", 
		    "Option d'export d'un webform, fonctionne comme +- report"));
	    versions.add(new Version("V 7.17.5 (01/10/2009)", 
		    "[Nouveaut\u00e9] Nouvelle propri\u00e9t\u00e9 ACTIVE_SAVE_FOR_NEW_ROW pour Form", 
		    "Activation automatique ou pas du bouton Sauver lors de l'affichage d'un nouveau record."));
	    versions.add(new Version("V 7.17.6 (07/10/2009)", 
		    "[Am\u00e9lioration] ListServlet.addFromPopup - select row after insert if master list", 
		    "Lors d'un ajout via popup dans une master liste on selectionne la row ajout\u00e9e."));
	    versions.add(new Version("V 7.17.7 (05/11/2009)", 
		    "[Am\u00e9lioration] TTable.find - impl\u00e9mentation de la m\u00e9thode", 
		    "Impl\u00e9mentation de la m\u00e9thode find de TTable"));
	    versions.add(new Version("V 7.17.8 (12/11/2009)", 
		    "[Correction] TRow.exportToXml - pas de formatage des nombres", 
		    "Ne pas appliquer de formatage aux nombres lors d'une export xml"));
	    versions.add(new Version("V 7.17.9 (15/01/2010)", 
		    "[Am\u00e9lioration] FormServlet.dispatchNewForm(..., opener, ...)", 
		    "Possibilit\u00e9 de fournir l'opener pour le nouveau formulaire"));
	    versions.add(new Version("V 7.17.10 (25/01/2010)", 
		    "[Am\u00e9lioration] gestFormular.js - hasAddInProgress - hasModifInProgress", 
		    "Gestion personnalis\u00e9e du document pour Firefox + possibilit\u00e9 de fournir le document en param\u00e8tre"));
	    versions.add(new Version("V 7.17.11 (02/02/2010)", 
		    "[Am\u00e9lioration] gestGeneralForm.js - list_field_called.jsp, gestion des pr\u00e9fixes et suffixes", 
		    "Gestion des pr\u00e9fix et suffixes pour les labels y compris dans les crit\u00e8res de recherche de type label"));
	    versions.add(new Version("V 7.17.12 (12/02/2010)", 
		    "[Am\u00e9lioration] ListServlet.newForm - gestion des param\u00e8tres optionnels FORM_ID et NR_ROW", 
		    "Gestion des param\u00e8tres optionnels FORM_ID et NR_ROW lors de l'ouverture d'un nouveau form"));
	    versions.add(new Version("V 7.17.13 (18/04/2010)", 
		    "[Am\u00e9lioration] StandardListServlet.buildSearchFieldWhereClause - g\u00e9n\u00e9ration de la where clause simplifi\u00e9e si on compare \u00e0 une valeur de 'r\u00e9f\u00e9rence'", 
		    "G\u00e9n\u00e9ration de la where clause simplifi\u00e9e si on compare \u00e0 une valeur de 'r\u00e9f\u00e9rence'"));
	    versions.add(new Version("V 7.17.14 (18/04/2010)", 
		    "[Am\u00e9lioration] WebForm.initParametersOfLOVField - mise \u00e0 jour des champs li\u00e9s \u00e0 un SearchField qui vient d'\u00eatre recharg\u00e9", 
		    "Mise \u00e0 jour des champs li\u00e9s \u00e0 un SearchField qui vient d'\u00eatre recharg\u00e9"));
	    versions.add(new Version("V 7.17.15 (27/04/2010)", 
		    "[Correction] List.selectMasterItem - mise \u00e0 jour des champs li\u00e9s \u00e0 un SearchField qui vient d'\u00eatre recharg\u00e9", 
		    "Mise \u00e0 jour des champs li\u00e9s \u00e0 un SearchField qui vient d'\u00eatre recharg\u00e9"));
	    versions.add(new Version("V 7.17.16 (29/04/2010)", 
		    "[Nouveaut\u00e9] StandardList.getClassNameForRow -> possibilit\u00e9 de la surcharger pour donner sa "
			    + "propre classe de style \u00e0 une ligne", 
		    "Possibilit\u00e9 de la surcharger pour donner sa propre classe de style \u00e0 une ligne"));
	    versions.add(new Version("V 7.17.17 (30/04/2010)", 
		    "[Nouveaut\u00e9] gestStandardList.gestKP_listCriteria -> lancer l'\u00e9v\u00e9nement de recherche lorsqu'on "
			    + "appuie sur Enter dans la zone des crit\u00e8res", 
		    "Englober les crit\u00e8res de recherche dans un div + nouvelle fonction javascript"));
	    versions.add(new Version("V 7.17.18 (30/04/2010)", 
		    "[Nouveaut\u00e9] StandardList.nrPageResizer -> possibilit\u00e9 de pr\u00e9ciser la liste des "
			    + "nombres d'enreg par pages du pageResizer", 
		    "Possibilit\u00e9 de pr\u00e9ciser la liste des nombres d'enreg par pages du pageResizer"));
	    versions.add(new Version("V 7.17.19 (11/05/2010)", 
		    "[Am\u00e9lioration] StandardList.rowWhichHasJustBeenSaved -> pour repositionner le pager par rapport \u00e0 ligne qui vient d'\u00eatre ajout\u00e9e ou sauv\u00e9e", 
		    "Pour repositionner le pager par rapport \u00e0 ligne qui vient d'\u00eatre ajout\u00e9e ou sauv\u00e9e"));
	    versions.add(new Version("V 7.17.20 (07/07/2010)", 
		    "[Am\u00e9lioration] 1.FormServlet.openForm, 2.WebFieldHelper.replaceValue", 
		    "1. Pr\u00e9sentation d'un new form si le loadForm n'a rien ramen\u00e9, 2. Gestion du format des dates"));
	    versions.add(new Version("V 7.18 (27/10/2010)", 
		    "[Nouveaut\u00e9] Fonctionnalit\u00e9 d'ajout direct en m\u00e9moire sans passer par une popup ni footer d'ajout", 
		    "ADD_MEMORY : nouvel attribut d'une liste : ajout direct en m\u00e9moire sans passer par une popup ni footer d'ajout"));
	    // The detail is given explicitly as an empty literal. This is not the same as the
	    // two-argument form: getDetail returns an empty text for this entry rather than repeating
	    // the comment. Callers that display details should expect empty values from entries
	    // written this way.
	    versions.add(new Version("V 7.18.1 (29/11/2010)", 
		    "[Nouveaut\u00e9] Radio boutons dans une grille avec gestion d'un groupname", 
		    ""));
	    versions.add(new Version("V 7.18.2 (07/12/2010)", 
		    "[Am\u00e9lioration] Gestion des champs BLOB pour une liste", 
		    "Gestion des blobs - EditList : UPLOAD + OPEN + DELETE"));
	    // Nothing compares this label with its neighbours, so any jump in the numbering is taken
	    // as written. The entry's position is still what decides which entry is newest.
	    versions.add(new Version("V 7.19.3 (07/12/2010)", 
		    "[Nouveaut\u00e9] Inclusion de jQuery",
		    "Modif dans head_html_includes.jsp + nouveau javascript jquery.js"));
	    // This entry also has an empty detail, and the next several entries follow the same
	    // pattern. Each of them returns an empty detail instead of a copy of its comment.
	    versions.add(new Version("V 7.19.4 (05/01/2011)", 
		    "[Am\u00e9lioration] Notion de supplWhereClause dans les update et delete", 
		    ""));
	    versions.add(new Version("V 7.19.5 (07/01/2011)", 
		    "[Correction] Gestion des search_field avec une custom expression au d\u00e9marrage (StandardList.initList)", 
		    ""));
	    versions.add(new Version("V 7.19.6 (02/02/2011)", 
		    "[Am\u00e9lioration] WebForm.reloadAttributesToTranslate - gestion des CompleteForm", 
		    ""));
	    versions.add(new Version("V 7.19.7 (22/02/2011)", 
		    "[Am\u00e9lioration] Gestion du header out des lists m\u00eame si pagination", 
		    ""));
	    versions.add(new Version("V 7.19.8 (02/03/2011)", 
		    "[Am\u00e9lioration/correction] Gestion du searchField Between de mani\u00e8re compl\u00e8te", 
		    ""));
	    versions.add(new Version("V 7.19.9 (14/03/2011)", 
		    "[Correction] StandardList.exportToXml - ne pas appeler \u00e0 la fois subExportXml et aRow.exportToXml", 
		    ""));
	    versions.add(new Version("V 7.20.1 (14/03/2011)", 
		    "[Am\u00e9lioration] CompleteForm.init - gestion des JSP_CUSTOM_BUTTONS", 
		    ""));
	    // The comment contains a parenthesised aside and a quoted word. The detail is empty, so
	    // only getCommentaire carries the text.
	    versions.add(new Version("V 7.20.2 (16/05/2011)", 
		    "[Nouveaut\u00e9] WebForm.view_object - Vue personnalis\u00e9e => instancier un objet 'vue' (VAADIN par exemple)", 
		    ""));
	    // The detail is joined from two literals with no space between them. The first ends with a
	    // semicolon, so the joined text continues straight after that character.
	    versions.add(new Version("V 7.21 (22/06/2011)", 
		    "[Nouveaut\u00e9] Impl\u00e9mentation du multi-update => saveForm ou saveValuesOfTable", 
		    "MULTI_SAVE=Y;MULTI_SAVE.TABLE_ALIAS.LIST=TB1,TB2;"
		    + "ULTI_SAVE.PK_FIELD.LIST.[TABLE_ALIAS]=FIELD_ID1,FIELD_ID2"));
	    versions.add(new Version("V 7.22 (04/07/2011)", 
		    "[Am\u00e9lioration] Impl\u00e9mentation du chargement d'un nouveau CFORM", 
		    ""));
	    versions.add(new Version("V 7.22.1 (05/07/2011)", 
		    "[Am\u00e9lioration] Possibilit\u00e9 d'appeler directement un form avec sa ou ses PK \u00e0 partir d'InitServlet", 
		    "Parsing des param\u00e8tres de l'URL dans InitServlet : les pousser en session"));
	    // The detail contains double quotes written as \" escapes. At runtime they are plain quote
	    // characters in the stored text, not the end of the string.
	    versions.add(new Version("V 7.22.2 (04/08/2011)", 
		    "[Am\u00e9lioration] Possibilit\u00e9 de sp\u00e9cifier un nom de rapport pour l'export en PDF, RTF ou Excel. "
			    + "Par d\u00e9faut, tous les rapports sont ouverts en 'attachement'", 
		    "Exemple : CUSTOM_OBJECT_PARAMS=\"REPORT_NAME.EXCEL=Liste des activit\u00e9s;"
			    + "REPORT_NAME.PDF.FR=Activit\u00e9s (format PDF)\""));
	    // The label and comment share one line, and the detail follows on the next. This is an
	    // ordinary three-argument entry.
	    versions.add(new Version("V 7.23 (20/08/2011)", "La classe ThreadLocalHashtable.java est pass\u00e9e de trunks \u00e0 nsi-mfr", 
		    "Am\u00e9lioration des rapports + int\u00e9gration de lib js + styles pour les info et error message"));
	    // Label, comment and an empty detail all sit on one line, so getDetail returns an empty
	    // text for this entry.
	    versions.add(new Version("V 7.24 (20/02/2012)", "[Correction] FormServlet.dispatchDetail - ajouter le param\u00e8tre ID_WEBFORM_DISPATCHED comme dans ListServlet",  ""));
	    versions.add(new Version("V 7.25 (24/02/2012)", "[Am\u00e9lioration] Utiliser le __ plut\u00f4t que le # comme caract\u00e8re sp\u00e9cial, sans quoi il ne sera pas utilisable par DOM/XPath", 
		    "[StandardList][Form] Export XML, peut avoir un impact sur les templates XSL les utilisant"));
	    versions.add(new Version("V 7.26 (21/08/2012)", "[Nouveaut\u00e9] D\u00e9finition d'une source XML par r\u00e9pertoire - convention de nommage", "[application.properties] CUSTOM_XML.DIRECTORY"));
	    versions.add(new Version("V 7.27 (18/02/2013)", "[Am\u00e9lioration] Remise \u00e0 null des variables apr\u00e8s utilisation", "[all packages]"));
	    versions.add(new Version("V 7.28 (13/06/2013)", "[Am\u00e9lioration] Remise \u00e0 null des variables Statement/Connection apr\u00e8s utilisation", "[connection package]"));
	    versions.add(new Version("V 7.29 (20/01/2014)", 
		    "[Am\u00e9lioration] DefaultConnectionManager : pas de '/' pour d\u00e9buter le chemin d'acc\u00e8s du fichier de propri\u00e9t\u00e9s", 
		    "[compatibilit\u00e9 Main class - sans quoi le bundle n'\u00e9tait pas retrouv\u00e9]"));
	    versions.add(new Version("V 7.30 (22/01/2014)", 
		    "[Am\u00e9lioration] ApplicDBManager : gestion des champs date null en MySQL dont la valeur est convertie en 0000-00-00", 
		    "[compatibilit\u00e9 MySQL - champs date]"));
	    versions.add(new Version("V 7.31 (14/04/2014)", 
		    "[Am\u00e9lioration] WebFormDBManager : gestion des listes dont les rows sont issues de join avec l'option 'outer join'", 
		    "[Gestion des listes \u00e0 jointure externe]"));
	    versions.add(new Version("V 7.32 (08/05/2014)", 
		    "[Am\u00e9lioration] StandardList.addSelected : ajout des m\u00e9thodes preAdd, postAdd, ...", 
		    "[Ajout des m\u00e9thodes preAddSelected, preAddSelectedRow, postAddSelected, postAddSelectedRow, postAddSelectedCommit]"));
	    versions.add(new Version("V 8.0 (24/06/2014)", 
		    "[Am\u00e9lioration] Mise en place d'un syst\u00e8me de cache", 
		    "WebForm attributs : CACHE, CACHE_CONTEXT, USER_CACHE - Tout est g\u00e9r\u00e9 par WebFormManager"));
	    versions.add(new Version("V 8.1 (21/07/2014)", 
		    "[Am\u00e9lioration] Autocomplete : possibilit\u00e9 d'utiliser une liste en cache", 
		    "WebForm.processLOAD_VALUES_STARTING_WITH"));
	    // Like every entry, this object goes into the raw, untyped ArrayList. That is why the
	    // getters below must cast what get returns to Version.
	    versions.add(new Version("V 9.0 (17/01/2015)", 
		    "[Am\u00e9lioration] Remplacer l'utilisation des Vecteurs par ArrayList/List", 
		    "Classes Java + JSP"));
	    // Insertion order fixes this entry's place, whatever the label says: it comes after the
	    // previous add in the list. Because the label is never read, it has no effect on which
	    // entry counts as current.
	    versions.add(new Version("V 9.1 (03/01/2015)", 
		    "[Am\u00e9lioration] Encryption d'un mot de passe dans setAllFieldsValue", 
		    "Exemple : CUSTOM_OBJECT_PARAMS='SAVE_ENCRYPT_MODE=AES'"));
	    versions.add(new Version("V 9.2 (09/09/2015)", 
		    "[Am\u00e9lioration] Gestion de TRANSLATION_LABEL dans la m\u00e9thode Field.getFieldValue", 
		    "Exemple : CUSTOM_OBJECT_PARAMS='TRANSLATION_LABEL=LOV_XXX_'"));
	    versions.add(new Version("V 9.2.1 (27/10/2016)", 
		    "[Am\u00e9lioration] Return code for WebFormDBManager.insertRow and updateRow", 
		    "WebFormDBManager.insertRow"));
	    versions.add(new Version("V 9.3 (23/01/2017)", 
		    "[Nouveaut\u00e9] File upload (image) RESIZED_IMAGE_W=1024;RESIZED_IMAGE_H=1024", 
		    "ImageUtilities.resizeImage"));
	    versions.add(new Version("V 9.3.1 (21/06/2017)", 
		    "[Am\u00e9lioration] Cr\u00e9ation d'une nouvelle \u00e0 surcharger WebForm.saveFieldFileAsPostTreatment", 
		    "Voir WebFormDBManager.saveFieldFileAs"));
	    versions.add(new Version("V 9.3.2 (19/07/2017)", 
		    "[Nouveaut\u00e9] Possibilit\u00e9 de sp\u00e9cifier une expression personnalis\u00e9e pour les insert et update", 
		    "Voir FieldDB & WebForm - Ajout des attributs INSERT_CUSTOM_EXPRESSION, UPDATE_CUSTOM_EXPRESSION & XXX_FIELDS_PARAMS"));
	    versions.add(new Version("V 9.4.0 (14/12/2017)", 
		    "[Nouveaut\u00e9] Gestion d'un upload multiple, propri\u00e9t\u00e9 FileItem[]", 
		    "Voir Field et Form"));
	    versions.add(new Version("V 9.5.0 (20/06/2018)", 
		    "[Nouveaut\u00e9] Ajout d'une variable membre TRow.idWebForm", 
		    "Voir TRow, StandardList, ..."));
	    versions.add(new Version("V 9.5.1 (09/07/2018)", 
		    "[Correction] Remise \u00e0 null du rowForAdd", 
		    "Voir StandardList.addSelected, ..."));
	    versions.add(new Version("V 9.5.2 (28/08/2018)", 
		    "[Am\u00e9lioration] Rendre les m\u00e9thodes openCForm de ListServet static public", 
		    "Voir DBManager, ..."));
	    // Everything here is on one line, and the comment ends with a trailing space that is kept
	    // as written.
	    versions.add(new Version("V 9.5.3 (07/03/2019)", "[Am\u00e9lioration] Int\u00e9gration SQLite ", "GenExcel.createListingFile"));
	    versions.add(new Version("V 9.5.4 (11/03/2019)", 
		    "[Correction] Reuse cell format to avoid jxl. Warning: Maximum number of format records exceeded.", 
		    "GenExcel.createListingFile"));
	    versions.add(new Version("V 9.5.5 (24/04/2019)", 
		    "[Am\u00e9lioration] Gestion de la propri\u00e9t\u00e9 NB_COL_CHOOSE_VISIBLE_FIELDS et affichage des colonnes dans Report.Excel", 
		    "StandardList.processReportData"));
	    versions.add(new Version("V 9.5.6 (14/05/2019)", 
		    "[Am\u00e9lioration] Ajout d'un tag par d\u00e9faut _EURO_", 
		    "GenXML.writeXml"));
	    versions.add(new Version("V 9.5.7 (28/05/2019)", 
		    "[Am\u00e9lioration] WebForm.applyPatternForFilename : gestion de l'extension et nouvelle m\u00e9thode FileUtilities.writeFile", 
		    "WebForm, FileUtilities"));
	    versions.add(new Version("V 9.5.8 (04/06/2019)", 
		    "[Nouveaut\u00e9] Appeler la nouvelle m\u00e9thode StandardList.openFormPreTreatment dans ListServlet.openForm", 
		    "StandardList"));
	    versions.add(new Version("V 9.5.9 (06/01/2020)", 
		    "[Am\u00e9lioration] M\u00e9thode loadSelectedCForm(int nrRow, ...)", 
		    "ListServlet"));
	    versions.add(new Version("V 9.5.10 (14/01/2020)", 
		    "[Am\u00e9lioration] Gestion d'un timeout pour la requ\u00eate de s\u00e9lection", 
		    "WebFormDBManager.fillTable"));
	    // The asterisk in this detail is plain text inside a string literal and has no special
	    // meaning in Java.
	    versions.add(new Version("V 9.5.11 (11/02/2020)", 
		    "[Am\u00e9lioration] Tracer l'utilisateur connect\u00e9", 
		    "WebFormDBManager.*"));
	    versions.add(new Version("V 9.5.12 (12/02/2020)", 
		    "[Am\u00e9lioration] Appeler postTreatment apr\u00e8s le load", 
		    "CompleteForm"));
	    versions.add(new Version("V 9.6.0 (07/06/2020)", 
		    "[Correction] Manage UUID for TRow and check it in 'delete/setAllFieldsValues'", 
		    "EditList"));
	    versions.add(new Version("V 9.6.1 (16/06/2020)", 
		    "[Nouveaut\u00e9] Add #NAME# and #EXTENSION# in 'applyPatternForValue'", 
		    "WebForm"));
	    versions.add(new Version("V 9.6.2 (30/06/2020)", 
		    "[Feature] Add a class TRowSearch to differentiate it from TRow", 
		    "WebForm"));
	    versions.add(new Version("V 9.6.3 (06/07/2020)", 
		    "[Feature] Add Field.DisplayType - Manage Field with ORDER", 
		    "Field"));
	    versions.add(new Version("V 9.7.0 (10/07/2020)", 
		    "[Nouveaut\u00e9] Gestion d'un completeForm en mode s\u00e9quentiel", 
		    "CompleteForm"));
	    versions.add(new Version("V 9.8.0 (13/07/2020)", 
		    "[Nouveaut\u00e9] Gestion des suppressions logiques (logical delete)", 
		    "WebForm"));
	    versions.add(new Version("V 9.9.0 (17/07/2020)", 
		    "[Feature] Add DTO to encapsulate StandardList", 
		    "webForm/dto"));
	    versions.add(new Version("V 9.9.1 (23/07/2020)", 
		    "[Feature] Add DTO to encapsulate Form and CompleteForm", 
		    "webForm/dto"));
	    versions.add(new Version("V 9.9.2 (25/07/2020)", 
		    "[Feature] Form can be save without values from request", 
		    "Form"));
	    versions.add(new Version("V 9.9.3 (26/07/2020)", 
		    "[Feature] Add public method to easily filter list by add where clause and its params through SearchField", 
		    "WebForm/StandardList"));
	    versions.add(new Version("V 9.10 (27/07/2020)", 
		    "[New] Implement CompleteForm serialization", 
		    "WebForm/CompleteForm.save"));
	    versions.add(new Version("V 9.10.1 (28/07/2020)", 
		    "[New] Implement CompleteForm deserialization", 
		    "WebForm/CompleteForm.loadFromDB"));
	    versions.add(new Version("V 9.10.2 (11/08/2020)", 
		    "[Feature] Manage FORCED_VALUE only when save value into DB", 
		    "ApplicDBManager"));
	    versions.add(new Version("V 9.11 (20/08/2020)", 
		    "[Feature] Add method to hash a string with PBKDF2WithHmacSHA256 algorithm.", 
		    "CryptoManager"));
	    versions.add(new Version("V 9.11.1 (23/08/2020)", 
		    "[Feature] Add foreign keys check before logical delete", 
		    "EditList"));
	    versions.add(new Version("V 9.12 (07/09/2020)", 
		    "[Feature] JSONify a webform and save data in a field", 
		    "WebForm, CompleteForm, ..."));
	    versions.add(new Version("V 9.12.1 (21/10/2020)", 
		    "[Correction] Manage serialization of the CompleteForm when it is sequential", 
		    "CompleteFormServlet, CompleteForm"));
	    versions.add(new Version("V 9.13 (25/10/2020)", 
		    "[Am\u00e9lioration] Add return object for mergeData : Array of TRowTreated", 
		    "WebFormDBManager, TRowTreated"));
	    versions.add(new Version("V 9.14 (01/11/2020)", 
		    "[Feature] Add property 'mandatoryIf' to BaseField, add valid icon for fields and form (JS+JAVA)", 
		    "WebForm, Form, BaseField + jsp + js"));
	    versions.add(new Version("V 9.15 (10/11/2020)", 
		    "[Feature] Manage N-N relation with SAVE_CHECKED_ROW, DELETE_UNCHECKED_ROW", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.16 (15/11/2020)", 
		    "[Feature] New method generic selectData in WebFormDBManager, new method to get local date time or date time zoned in DateUtil", 
		    "WebFormDBManager, DateUtil"));
	    versions.add(new Version("V 9.17 (19/11/2020)", 
		    "[Feature] Manage special value #UTC_SYSDATE#", 
		    "ApplicFormDBManager, WebFieldHelper, DateUtil"));
	    versions.add(new Version("V 9.18 (20/11/2020)", 
		    "[Feature] Add property 'visibleIf' to BaseField", 
		    "BaseField, Field, FieldHelper, Form + JSP"));
	    versions.add(new Version("V 9.19 (01/12/2020)", 
		    "[Feature] Optimize setFieldProperties with one query by table in loadFieldsTableProperties", 
		    "Dictionnary"));
	    versions.add(new Version("V 9.19.1 (01/12/2020)", 
		    "[Feature] Add method replaceParametersInExpression with HashMap", 
		    "StringUtilities"));
	    versions.add(new Version("V 9.20 (20/12/2020)", 
		    "[Feature] Add method getCompleteForm into StandardList, so it can be overridden", 
		    "StandardList, ListServlet"));
	    versions.add(new Version("V 9.20.1 (07/01/2021)", 
		    "[Feature] Rollback after select statement - getZonedDateTime : manage many formats", 
		    "WebFormDBManager, DateUtil"));
	    versions.add(new Version("V 9.20.2 (08/01/2021)", 
		    "[Feature] Manage isMaxRowToRetrieveReached, maxRowToRetrieve, limitMaxRowToRetrieve", 
		    "ListDTO"));
	    versions.add(new Version("V 9.20.3 (10/01/2021)", 
		    "[Feature] Add regexp property to TBaseFieldDTO, add annotation JsonInclude.Include.NON_NULL", 
		    "TBaseFieldDTO"));
	    versions.add(new Version("V 9.20.4 (16/01/2021)", 
		    "[Feature] new method postAddSelectedRow(TRow rowSelected, TRow rowAdded, ...)", 
		    "StandardList"));
	    versions.add(new Version("V 9.20.5 (17/01/2021)", 
		    "[Feature] Filter linked fields by post request into iFrameHidden", 
		    "Form, FormServlet, gestFormular.js"));
	    versions.add(new Version("V 9.20.6 (18/01/2021)", 
		    "[Feature] Add method getContext", 
		    "WebForm"));
	    // The comment ends with a trailing space. Like every other stored text, it is returned
	    // untrimmed.
	    versions.add(new Version("V 9.20.7 (19/01/2021)", 
		    "[Feature] Manage smtp SSL and port ", 
		    "JavaMail"));
	    versions.add(new Version("V 9.20.8 (22/01/2021)", 
		    "[Feature] Change parameter of StandardList.addFilters, now receive a TRowDRO", 
		    "StandardList"));
	    versions.add(new Version("V 9.20.9 (25/01/2021)", 
		    "[Feature] New DTO for web services", 
		    "TDeleteRowDTO, ..."));
	    versions.add(new Version("V 9.20.10 (06/02/2021)", 
		    "[Feature] Add insertTRow method that could be overriden", 
		    "Form, ..."));
	    versions.add(new Version("V 9.20.11 (14/02/2021)", 
		    "[Feature] Allow to encrypt serialized data via a custom object param", 
		    "CompleteForm, WebFormDBManager"));
	    versions.add(new Version("V 9.20.12 (28/02/2021)", 
		    "[Feature] Manage logical delete in the mergeData method", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.20.13 (28/02/2021)", 
		    "[Feature] Define a pre update row in mergeData method", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.20.14 (02/03/2021)", 
		    "[Feature] Remove web services DTO, these classes are moved to new trunks-api project; new method switchRow", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.20.15 (04/03/2021)", 
		    "[Feature] Call retrieveField in next and previous method", 
		    "CompleteFormServlet"));
	    versions.add(new Version("V 9.21.0 (04/03/2021)", 
		    "[Feature] Add specificities for MSSQL (SQL Server)", 
		    "DBManager, WebForm, StandardList"));
	    versions.add(new Version("V 9.21.1 (18/03/2021)", 
		    "[Feature] Manage status for select.option", 
		    "FieldAttribute"));
	    // The slash and asterisk appear inside a string literal, so they do not start a Java
	    // comment. The detail is stored with those characters.
	    versions.add(new Version("V 9.21.2 (20/03/2021)", 
		    "[Feature] Ignore all null fields in DTO", 
		    "webform.dto/*"));
	    // The comment writes an apostrophe as \'. Inside a double-quoted Java literal this escape
	    // gives the same character as a bare apostrophe, so the stored text is unchanged.
	    versions.add(new Version("V 9.21.3 (22/03/2021)", 
		    "[Feature] In CompleteForm.loadFromDB / retrieveFields avoid useless loadValues, don\'t save webForm linked to a master when the master is added", 
		    "webform.dto/*"));
	    versions.add(new Version("V 9.21.4 (23/03/2021)", 
		    "[Feature] Format message for Unique Key constraint error (MSSQL)", 
		    "ApplicDBManager"));
	    versions.add(new Version("V 9.21.5 (24/03/2021)", 
		    "[Feature] Other specificities of MS SQL - 'collate' to remove accentuated characters", 
		    "WebForm"));
	    versions.add(new Version("V 9.21.6 (25/03/2021)", 
		    "[Feature] Add searchRow to TListDTO", 
		    "TListDTO"));
	    versions.add(new Version("V 9.21.7 (30/03/2021)", 
		    "[Feature] New DTO TOptionAttributeDTO, TOptionValueDTO has now a list of attributes", 
		    "TOptionValueDTO, TBaseFieldDTO"));
	    versions.add(new Version("V 9.21.8 (03/04/2021)", 
		    "[Feature] Call stored procedures before load data", 
		    "TStoreProcedure, WebForm, StandardList, WebFormDBManager"));
	    versions.add(new Version("V 9.21.9 (06/04/2021)", 
		    "[Feature] Add property Field.forceLabelIf, manage it for trunks web in hasWebFormAccessRW", 
		    "Field, GenericUserSession"));
	    versions.add(new Version("V 9.21.10 (07/04/2021)", 
		    "[Feature] Manage custom expression for search fields in StandardList", 
		    "StandardList"));
	    versions.add(new Version("V 9.21.11 (12/04/2021)", 
		    "[Feature] Add field custom object params FORCED_INITIAL_VALUE : force the value sent to front-end", 
		    "TFieldDTO"));
	    versions.add(new Version("V 9.21.12 (15/04/2021)", 
		    "[Feature] Add errorCode to WebForm object", 
		    "WebForm"));
	    versions.add(new Version("V 9.21.13 (16/04/2021)", 
		    "[Feature] Add warningMessage to WebForm object", 
		    "WebForm"));
	    versions.add(new Version("V 9.21.14 (17/04/2021)", 
		    "[Feature] Improve visibleIf expression, like forceLabelIf", 
		    "Field, GenericUserSession"));
	    versions.add(new Version("V 9.21.15 (20/04/2021)", 
		    "[Feature] Implementation of a generic data list import from EXCEL - export all data option", 
		    "EditList, list_button_report.jsp + JS + CSS"));
	    versions.add(new Version("V 9.21.16 (26/04/2021)", 
		    "[Feature] Import from EXCEL - manage different date formats, validation of numbers", 
		    "EditList"));
	    versions.add(new Version("V 9.21.17 (14/05/2021)", 
		    "[Feature] Optimize webForm loading (custom params SIMPLE for only set main members) - Manage included details in Detail.loadFromDB", 
		    "WebForm, FieldHelper, Detail, WebFormDBManager"));
	    versions.add(new Version("V 9.21.18 (16/05/2021)", 
		    "[Feature] Manage included details in Form.loadFromDB > Form.loadDetailsIncluded - Manage one transaction for saveCompleteForm", 
		    "Form, EditList, CompleteForm"));
	    versions.add(new Version("V 9.21.19 (10/06/2021)", 
		    "[Feature] Only create buildUpdate statement if needed in mergeData", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.21.20 (24/06/2021)", 
		    "[Feature] Manage boolean DB data type", 
		    "ApplicDBManager"));
	    versions.add(new Version("V 9.21.21 (28/06/2021)", 
		    "[Feature] Add query limit with LIMIT or TOP keyword to SELECT statement - performances", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.21.22 (05/07/2021)", 
		    "[Feature] Base the method getConnectionType directly on the connection and not on the db.properties", 
		    "DBManager"));
	    versions.add(new Version("V 9.21.23 (06/07/2021)", 
		    "[Feature] Retrieve xml files with getResourceAsStream when webappPath is null, e.g. embedded tomcat, war is packaged and not deployed", 
		    "WebFormManager"));
	    // This comment is joined from two literals. The first ends with a comma and a space, so
	    // the halves read as one sentence after folding.
	    versions.add(new Version("V 9.22.0 (17/08/2021)", 
		    "[Feature] New class ApplicationPropertiesConnectionManager - database connection(s) is(are) based on application.properties, "
		    		+ "Properties files are now read with commons-configuration2 not longer with ResourceBundle", 
		    "ApplicationPropertiesConnectionManager, Properties, new jar commons-configuration2 + dependencies"));
	    versions.add(new Version("V 9.22.1 (19/08/2021)", 
		    "[Feature] XMLUtilities - rename getChildNodeValue to getChildNodeValueByXPath and now use getChildContent to retrieve value", 
		    "XMLUtilities"));
	    versions.add(new Version("V 9.23.0 (29/08/2021)", 
		    "[Feature] Give the possibilily to specify the custom sub-directory where to read XML files", 
		    "WebFormManager"));
	    versions.add(new Version("V 9.23.1 (26/11/2021)", 
		    "[Feature] Isolation of the translations files reading in readTranslations method, add preActionMergeDataDeleteRow method", 
		    "GenericUserSession"));
	    versions.add(new Version("V 9.23.2 (24/12/2021)", 
		    "[Feature] Allow to specify V_ATTRIBUTE child tag to VAL tag for LIST_VAL fields", 
		    "FieldHelper"));
	    versions.add(new Version("V 9.23.3 (28/12/2021)", 
		    "[Fix] COUNT_MAX_TO_RETRIEVE must be based on original select and not on select with limit in fillTable", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.23.4 (03/01/2022)", 
		    "[Feature] Don't treat useless field properties if parent is a Form - List of values can be reused for fields", 
		    "FieldHelper, WebForm"));
	    versions.add(new Version("V 9.23.5 (06/01/2022)", 
		    "[Fix] Copy the format when creating a SearchField from a Field in initFields method", 
		    "WebForm"));
	    versions.add(new Version("V 9.23.6 (11/01/2022)", 
		    "[Fix] Use LogKitLogger rather than Log4JLogger", 
		    "GenPdf"));
	    versions.add(new Version("V 9.23.7 (11/02/2022)", 
		    "[Fix] Get xml directory from list that can be null", 
		    "FormServlet"));
	    versions.add(new Version("V 9.23.8 (24/03/2022)", 
		    "[Fix] Use LinkedHashMap rather than HashMap in selectData", 
		    "WebFormDBManager"));
	    versions.add(new Version("V 9.23.9 (31/03/2022)", 
		    "[Feature] Add field kind TOGGLE", 
		    "FieldKind"));
	    versions.add(new Version("V 9.23.10 (05/04/2022)", 
		    "[Feature] Manage complex expression in getClassName method", 
		    "Field"));
	    versions.add(new Version("V 9.23.11 (04/05/2022)", 
		    "[Fix] Manage max length greater than integer size", 
		    "Dictionnary"));
	    versions.add(new Version("V 9.23.12 (05/05/2022)", 
		    "[Feature] Cipher/decipher data before saving and after reading", 
		    "ApplicDBManager"));
	    versions.add(new Version("V 9.23.13 (23/05/2022)", 
		    "[Feature] New class WebFormOption", 
		    "ApplicDBManager"));
	    versions.add(new Version("V 9.23.14 (26/05/2022)", 
		    "[Feature] Add replyTo parameter to send mail method", 
		    "JavaMail"));
	    versions.add(new Version("V 9.23.15 (15/06/2022)", 
		    "[Feature] Conditional where clauses with expression based on field, improvement of isMatchingCriteria method", 
		    "WebForm, GenericUserSession"));
	    // The comment contains \n escapes, so getCommentaire returns text broken over several
	    // lines. A caller that shows it on one line will get literal newline characters in the
	    // text.
	    versions.add(new Version("V 9.23.16 (07/07/2022)", 
		    "[Feature] Add option group to TOptionValueDTO, \n[Feature] improve loading of parameterized LOV (avoid useless loading in WebForm.initParametersOfLOVField, \n[Feature] manage new custom object param SELECT_FIRST_VALUE", 
		    "TOptionValueDTO, TBaseFieldDTO, WebForm, FieldHelper"));
	    versions.add(new Version("V 9.23.17 (08/07/2022)", 
		    "[Added] New generic method 'selectSingleData' for a simple query (one row)", 
		    "WebFormDBManager"));
	    // The comment is built from five literals, and each one except the last ends with \n. The
	    // returned text therefore has one line per item and no trailing newline.
	    versions.add(new Version("V 9.23.18 (14/07/2022)", 
		    "[Added] New generic method 'getSearchField' from a xml data source\n"
		    + "[Added] Add optionGroup property to LabelValueBean and manage that in JSP\n"
		    + "[Added] Add webFormOption loadSearchFieldValues\n"
		    + "[Added] Add new method nodeToXmlObject in XMLUtilities\n"
		    + "[Added] Manage mandatoryIf property in gestStandardList.js", 
		    "WebFormManager, LabelValueBean, FieldHelper, XMLUtilities"));
	    // The comment holds three newline-separated items, while the detail is a separate
	    // single-line list of names.
	    versions.add(new Version("V 9.23.19 (20/07/2022)", 
		    "[Added] Manage new application property 'trunks.disable-read-translations' to ignore translations\n"
		    + "[Added] Manage spring.config.location configuration and try to get property value from this file at first\n"
		    + "[Fix] Update opener fields in CompleteForm.addPostTreatment otherwise form.retrieveFields in loadFromDB will overwrite values of pk fields", 
		    "GenericUserSession, CompleteForm"));
	    // Four items, joined by newlines, make up this comment. The leading whitespace on the
	    // continuation lines is source layout only and does not appear in the strings.
	    versions.add(new Version("V 9.23.20 (28/07/2022)",
	    	    "[Fix] Log.info uses logger info and no more logger debug\n"
	    	    + "[Added] Add webFormOption loadFieldValues\n"
	    	    + "[Added] manage new custom object param ONLY_SEND_ROWS_ON_FILTER\n"
	    	    + "[Changed] Log query when an exception is thrown by selectData and selectSingleValue", 
	    	    "Log, WebFormDBManager"));
	    // This comment holds two newline-separated items, and the detail names one class.
	    versions.add(new Version("V 9.23.21 (30/08/2022)",
	    	    "[Added] Call preSave and postSave list methods in mergeData\n"
	    	    + "[Added] Add TIME field type", 
	    	    "WebFormDBManager"));
	    versions.add(new Version("V 9.23.22 (26/09/2022)",
	    	    "[Added] List where clause can be used in the update query (params can also be updateable)", 
	    	    "WebForm"));
	    versions.add(new Version("V 9.23.23 (04/11/2022)",
	    	    "[Changed] Returns typed list objects for TTable.getVRow() and TRow.getField()", 
	    	    "TTable, TRow"));
	    versions.add(new Version("V 9.23.24 (11/11/2022)",
	    	    "[Added] Field FILE can be saved outside web-app directory and can have a resource url stored in the database", 
	    	    "Field, Form, WebForm, WebFormDBManager"));
	    // The comment holds two items separated by a newline. Their bracketed prefixes are text
	    // and are not parsed.
	    versions.add(new Version("V 9.23.25 (02/01/2023)",
	    	    "[Added] New method to filter a list not based table i.e. for which the data are in memory\n"
	    	    + "[Changed] Improvement of isMatchingCriteria, treat operators, startsWith, contains", 
	    	    "StandardList, GenericUserSession"));
	    versions.add(new Version("V 9.23.26 (12/01/2023)",
	    	    "[Added] Print label member to field object, that will be used for reporting", 
	    	    "BaseField, FieldHelper, GenExcel, GenericListReport"));
	    versions.add(new Version("V 9.23.27 (19/01/2023)",
	    	    "[Fixed] ResultSet.getTimestamp(i) should no longer be used, use getDate, getLocalDateTime or instant", 
	    	    "ApplicDBManager"));
	    // The comment's two items are separated by \n. The detail's trailing asterisk is plain
	    // text.
	    versions.add(new Version("V 9.23.28 (19/02/2023)",
	    	    "[Changed] Use Exception.addSuppressed to keep main exception\n"
	    	    + "[Changed] Improve code according to IntelliJ inspection results",
	    	    "DBManager, ApplicDBManager, WebFormDBManager, *"));
	    // The comment is three newline-separated items, and the detail is a single asterisk
	    // character.
	    versions.add(new Version("V 9.24.0 (10/03/2023)",
	    	    "[Changed] Improve code according to IntelliJ inspection results\n"
	    	    + "[Added] New methods in FileUtilities such as createTempDir, encode-decodeFile-Base64\n"
	    	    + "[Changed] Manage generation output path for Excel files when using embedded tomcat (to be continued for custom templates)",
	    	    "*"));
	    versions.add(new Version("V 9.24.1 (12/03/2023)",
	    	    "[Added] New method to create temporary xsl file and linked images from war resource",
	    	    "GenXsl"));
	    versions.add(new Version("V 9.24.2 (20/03/2023)",
	    	    "[Changed] Possible to define a custom ApplicationPropertiesManager (key managerFactory.properties [APPLICATION_PROPERTIES_MANAGER])",
	    	    "ApplicationProperties"));
	    // Six newline-separated items form this comment. The last one has no trailing newline, so
	    // the text does not end with an empty line.
	    versions.add(new Version("V 9.24.3 (26/03/2023)",
	    	    "[Added] New class ResourceManager to get input stream to xml or xsl resource\n"
	    	    + "[Changed] Possible to define a custom ResourceManager (key managerFactory.properties [RESOURCE_MANAGER])\n"
	    	    + "[Changed] For embedded-tomcat, XSL template is looked for in different places root path, resources, web-app, etc.\n"
	    	    + "[Changed] Manage xsl template for embedded tomcat -> create a temp copy for xsl and images\n"
	    	    + "[Changed] Possible to define custom xsl images directory through application.properties \n"
	    	    + "[Fixed] EditList.rowCanBeUndeleted - ignore deletable fields that are insertable or updateable",
	    	    "ResourceManager, WebForm, WebappManager"));
	    versions.add(new Version("V 9.24.4 (12/05/2023)",
	    	    "[Fixed] preparedStatement with timestamp should no longer be used, use LocalDate and LocalDateTime",
	    	    "ApplicDBManager"));
	    versions.add(new Version("V 9.24.5 (10/06/2023)",
	    	    "[Changed] When define xml file path, do not start with File.separator because it means system root in Linux",
	    	    "WebFormManager"));
	    versions.add(new Version("V 9.24.6 (24/06/2023)",
	    	    "[Fixed] Do not limit updateRow after setting the value of PK_FIELD_LINKED (part 2)",
	    	    "WebFormDBManager"));
	    versions.add(new Version("V 9.24.7 (26/06/2023)",
	    	    "[Fixed] UpdateRow after setting the value of PK_FIELD_LINKED (part 2) must only be done table by table when form is multi-save",
	    	    "WebFormDBManager"));
	    versions.add(new Version("V 9.24.8 (26/06/2023)",
	    	    "[Changed] JavaMail, replyTo is parsed to multiple mail addresses",
	    	    "JavaMail"));
	    versions.add(new Version("V 9.24.9 (19/10/2023)",
	    	    "[Fixed] Use Latin1_General_CI_AI collation by default when using UPPER function for MSSQL",
	    	    "WebForm"));
	    versions.add(new Version("V 9.24.10 (19/10/2023)",
	    	    "[Changed] Format message 'Violation of PRIMARY KEY constraint' for MSSQL",
	    	    "ApplicDBManager"));
	    versions.add(new Version("V 9.24.11 (09/11/2023)",
	    	    "[Changed] Force file extension to lower case in applyPattern methods",
	    	    "WebForm"));
	    versions.add(new Version("V 9.24.12 (07/01/2024)",
	    	    "[Fixed] Allow accented characters in email",
	    	    "Validation, StringUtilities"));
	    versions.add(new Version("V 9.24.13 (05/06/2024)",
	    	    "[Fixed] Improve search clause criteria for checkbox, null values are false",
	    	    "WebForm"));
	    versions.add(new Version("V 9.24.14 (18/07/2024)",
	    	    "[Fixed] Allow using #DBP# for DEFAULT_SEARCH_VALUE",
	    	    "WebForm, StandardList"));
	    // This is the last add in the block. Until another entry is appended after it,
	    // getCurrentVersion returns this object and getVersion returns its label. A new entry must
	    // go below this one; placed anywhere else, an older entry would stay at the end and be
	    // reported as current.
	    versions.add(new Version("V 9.24.15 (22/09/2024)",
	    	    "[Changed] DBManager use throws Exception rather than throws Throwable",
	    	    "WebForm, StandardList"));
	}
	
    /**
     * Returns the shared static list itself, not a copy. Anything a caller adds to, removes from
     * or reorders in it changes what getCurrentVersion and getVersion report afterwards. The list
     * is raw, so elements come back typed as Object and need a cast to Version.
     */
    public static ArrayList getVersions() {
        return versions;
    }
    public static Version getCurrentVersion() {
        // Takes the element at size() - 1, which is the last one appended. For example, with three
        // entries this reads get(2), the third. The static block leaves the list non-empty, but if
        // a caller empties it through getVersions, the index is -1 and get throws
        // IndexOutOfBoundsException. The cast is needed because the list is raw.
        return (Version)versions.get(versions.size() - 1);
    }
    
    /** Libell\u00e9 de la version */
    private String libelle;
    
    /** Commentaire */
    private String commentaire;
    
    /** Commentaire d\u00e9taill\u00e9 */
    private String detail; 
    
    /** Constructeur */
    public Version(String libelle, String commentaire) {
        // Delegates to the three-argument constructor and passes the comment twice, so the detail
        // field holds the same string as the comment. getDetail then returns that text, which is
        // how every two-argument entry above gets a detail.
        this(libelle, commentaire, commentaire);
    }
    
    /** Constructeur */
    public Version(String libelle, String commentaire, String detail) {
        // Stores each argument as given, with no null check, trimming or copying of the text. A
        // null passed here would come back from the matching getter. The class has no setters, so
        // these values stay as first assigned.
        this.libelle = libelle;
        this.commentaire = commentaire;
        this.detail = detail;
    }

    /** @return Version en cours */
    public static String getVersion() {
        // Reads the last entry exactly as getCurrentVersion does and returns only its label. The
        // two methods therefore always agree on which entry is current, and an emptied list makes
        // both throw the same exception.
        return ((Version)versions.get(versions.size() - 1)).getLibelle();
    }
    
    /** @return Libell\u00e9 */
    public String getLibelle() {
        // Returns the label exactly as it was passed to the constructor. For the last entry, this
        // is the same text that getVersion reports.
        return libelle;
    }

    /** @return Commentaire */
    public String getCommentaire() {
        // Returns the short comment. For entries built with the two-argument constructor, this is
        // also what getDetail returns.
        return commentaire;
    }
    /** @return D\u00e9tail */
    public String getDetail() {
        // Returns the detail. That is the comment itself for two-argument entries, an empty text
        // where an empty literal was passed, and the separate third argument otherwise.
        return detail;
    }    
}
