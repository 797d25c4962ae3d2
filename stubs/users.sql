-- Stand-in for the larger program's rows of the stand-in's users (stubs/realm.properties):
-- a site, the user, and the user's membership of the site. Load it after schema.sql.
insert into USE_Division(name) values ('Lab');
insert into USE_User(screenname,name) values ('alice','Alice');
insert into USE_UserCategoryDivision(user_id,division_id) values (1,1);
