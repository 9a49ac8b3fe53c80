/*
 * Builds the search provider object for one provider type and hands it the URLs of the configured
 * mirrors that belong to that type. buildTorrentProvider picks the concrete class by a switch on
 * the type and calls getMirrorUrls to filter and order the shared mirror list. RARBG is the
 * exception: it is built without URLs and is switched off through a static flag when no mirrors
 * are configured.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.MirrorSeqComparator;

public class TorrentProviderFactory {

	private TorrentProviderFactory(){}
	
	public static TorrentProvider buildTorrentProvider(TorrentProviderType type, List<Mirror> mirrors) throws Exception {
		TorrentProvider torrentProvider = null;
		switch(type){
			case KAT:
				torrentProvider = new KatTorrentProvider(getMirrorUrls(type,mirrors));
				break;
			case PBAY:
				torrentProvider = new PirateBayTorrentProvider(getMirrorUrls(type,mirrors));
				break;
			case X1337:
				torrentProvider = new X1337TorrentProvider(getMirrorUrls(type,mirrors));
				break;
			case TORLOCK:
				torrentProvider = new TorLockTorrentProvider(getMirrorUrls(type,mirrors));
				break;
			case NYAA:
				torrentProvider = new NyaaTorrentProvider(getMirrorUrls(type,mirrors));
				break;
			case LINUXTRACKER:
				torrentProvider = new LinuxtrackerTorrentProvider(getMirrorUrls(type,mirrors));
				break;	
			case EXTRATORRENT:
				torrentProvider = new ExtraTorrentProvider(getMirrorUrls(type,mirrors));
				break;
			case RARBG:
				// The check looks at the whole mirror list, not only at RARBG entries, and this
				// code only ever sets the flag to true.
				if(!Util.isNotEmpty(mirrors)){
					RarbgTorrentProvider.DISABLED = true;
				}
				torrentProvider = new RarbgTorrentProvider();
				break;
			case BTDIGG:
				torrentProvider = new BTDiggTorrentProvider(getMirrorUrls(type,mirrors));
				break;					
			// Every current constant has a case above, so this is reached only if a constant is
			// added without one.
			default : throw new Exception("SEVERE ERROR: initializing provider for: " + type.name());
		}
		return torrentProvider;
	}
	
	private static List<String> getMirrorUrls(TorrentProviderType type, List<Mirror> mirrors) {
		List<String> list = new ArrayList<String>();
		if (Util.isNotEmpty(mirrors)) {
			// Sorts the caller's list in place with MirrorSeqComparator, so the returned URLs keep
			// that order and the caller also sees the reordered list.
			Collections.sort(mirrors, new MirrorSeqComparator());
			for (Mirror m : mirrors) {
				// Matches on the enum constant name, not the presentation value: a PBAY mirror
				// must be named "PBAY", not "TPB". An empty or null mirror list yields an empty
				// list, never null.
				if (m.getName().equals(type.name())) {
					list.add(m.getUrl());
				}
			}
		}
		return list;
	}
}
